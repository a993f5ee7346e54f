/*
 * Builds one row from an item id: the item's icon first, drawn by an ItemActor for a new ItemSlot
 * of that id at 32 by 40 with 5 pixels on each side, then the item's name from ItemData.
 */
package com.rennevio.multiworlds.gui.view

import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.gui.view.item.ItemActor
import com.rennevio.multiworlds.item.inventory.ItemSlot
import com.rennevio.multiworlds.util.Assets

class ItemLabel(assets: Assets, itemId: Short) : Table() {

    init {
        val itemImage = ItemActor(assets, ItemSlot(itemId))
        val itemName = Label(ItemData.get(itemId).name, assets.skin)

        this.apply {
            add(itemImage).size(32f, 40f).padLeft(5f).padRight(5f)
            add(itemName)
        }
    }
}
