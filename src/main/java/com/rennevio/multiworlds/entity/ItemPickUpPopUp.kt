/*
 * World pop-up naming a picked-up item, with a count prefix such as "3x " unless the amount is
 * exactly 1.
 */
package com.rennevio.multiworlds.entity

import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.gui.view.WorldPopUp
import com.rennevio.multiworlds.util.Assets

class ItemPickUpPopUp(assets: Assets, val itemId: Short, amount: Int) : WorldPopUp(
    assets,
    ItemData.get(itemId).name
) {
    var amount = 0
        set(value) {
            if (value != 1) {
                setText(value.toString() + "x " + ItemData.get(itemId).name)
            } else {
                setText(ItemData.get(itemId).name)
            }
            field = value
        }

    /**
     * Assigning through the setter builds the label text, because the property's initial 0 is
     * written to the field without running the setter.
     */
    init {
        this.amount = amount
    }
}
