/*
 * Extends ItemActor with a slot background chosen by styleName and, for clothing items, a shirt
 * icon showing whether the player is wearing that item. Drawing order is the background, then the
 * inherited item rendering with its hover scale and selector, then the shirt icon on top. The
 * shirt icon is drawn only when a background style is set.
 */
package com.rennevio.multiworlds.gui.view.item

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.entity.player.view.Clothes
import com.rennevio.multiworlds.item.ClothingType
import com.rennevio.multiworlds.item.inventory.ItemSlot
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.provider.PlayerProvider

/** Displays an item, holding item image and background. */
open class ItemSlotActor(assets: Assets, slot: ItemSlot, styleName: String = "") : ItemActor(assets, slot) {

    /**
     * Null for any styleName other than "inventory" or "border", which also turns off the shirt
     * icon.
     */
    private val itemSlotSprite: TextureRegion?
    private val closedShirt: TextureRegion
    private val openShirt: TextureRegion

    init {
        // Replaces ItemActor's 40 by 40 bounds, since this init runs after the superclass init.
        setBounds(0f, 0f, 46f, 46f)
        openShirt = assets.getSprite("openShirt")
        closedShirt = assets.getSprite("closedShirt")
        itemSlotSprite = when (styleName) {
            "inventory" -> assets.getSprite("itemSlot")
            "border" -> assets.getSprite("craftingSlot")
            else -> null
        }
    }

    override fun draw(batch: Batch, parentAlpha: Float) {
        itemSlotSprite?.let {
            // Centred at the region's native size; the hover scale does not apply to the
            // background.
            batch.draw(                                                                               // Draw item slot background.
                itemSlotSprite,                                                                       // Sprite.
                x + (width - it.regionWidth) / 2, y + (height - it.regionHeight) / 2,                 // Position.
                originX, originY,                                                                // Origin in image.
                it.regionWidth.toFloat(), it.regionHeight.toFloat(),                                  // Image width & height.
                scaleX, scaleY,                                                                  // Scales.
                rotation                                                                          // Rotation.
            )
        }
        super.draw(batch, parentAlpha)
        // An empty slot looks up id 0.
        val itemData = ItemData[slot.item?.id ?: 0]
        if (itemData is ClothingType) {
            itemSlotSprite?.let {
                val clothes: Clothes = PlayerProvider.get().clothes
                // The closed shirt marks an item the player is wearing; the open shirt marks one
                // that is not worn.
                if (clothes.isWearing(slot.item!!.id)) {
                    batch.draw(
                        closedShirt,                                                                      // Sprite.
                        x + (width - it.regionWidth) / 2 + 4, y + height - closedShirt.regionHeight - 6,  // Position.
                        originX, originY,                                                                    // Origin in image.
                        closedShirt.regionWidth.toFloat(), closedShirt.regionHeight.toFloat(),        // Image width & height.
                        scaleX, scaleY,                                                                      // Scales.
                        rotation                                                                              // Rotation.
                    )
                } else {
                    // Drawn at the same spot as the closed shirt: 4 units right of the
                    // background's left edge and 6 below the actor's top.
                    batch.draw(
                        openShirt,                                                                        // Sprite.
                        x + (width - it.regionWidth) / 2 + 4, y + height - closedShirt.regionHeight - 6,  // Position.
                        originX, originY,                                                                    // Origin in image.
                        openShirt.regionWidth.toFloat(), openShirt.regionHeight.toFloat(),            // Image width & height.
                        scaleX, scaleY,                                                                      // Scales.
                        rotation                                                                              // Rotation.
                    )
                }
            }
        }
    }
}
