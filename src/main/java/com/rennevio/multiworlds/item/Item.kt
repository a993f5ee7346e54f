package com.rennevio.multiworlds.item

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.Matrix3
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.util.Assets

/**
 * A minimalist class that represents an item.
 * Used to access [ItemType] data.
 * @param id See [ItemType.id].
 */
class Item(val id: Short = 0) {

    /**
     * @param other is the other item to be compared to.
     * @return True if two items can be stacked.
     */
    fun canStack(other: Item) =
        this.id == other.id


    /**
     * Renders the icon of this item's type, if it has one.
     * @param batch is the sprite batch to render to.
     */
    fun render(assets: Assets, batch: Batch, transform: Matrix3) {
        val itemType = ItemData.get(id)
        // A type with no icon path draws nothing.
        val spritePath = itemType.iconPath ?: return
        val sprite = assets.getSprite(spritePath)
        // The type's icon decides how the sprite is drawn with the given transform.
        itemType.icon.render(batch, sprite, transform)
    }

    /**
     * @return A duplicated instance of this item.
     */
    fun clone() = Item(id)
}
