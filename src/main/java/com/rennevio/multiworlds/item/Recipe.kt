package com.rennevio.multiworlds.item

import com.rennevio.multiworlds.item.inventory.ItemSlot
import com.rennevio.multiworlds.util.networking.message.Message

/**
 * Represents a crafting recipe to be on display.
 */
class Recipe(message: Message) {
    val recipeId = message.readShort().toInt()
    /**
     * The product is a short id and an unsigned byte count widened to short.
     */
    val product = ItemSlot(message.readShort(), java.lang.Byte.toUnsignedInt(message.readByte()).toShort())
    val ingredients: List<ItemSlot> = run {
        ArrayList<ItemSlot>().apply {
            // The ingredient count byte is followed by that many id and count pairs. Read order
            // must match the message layout.
            repeat(message.readByte().toInt()) {
                add(ItemSlot(message.readShort(), java.lang.Byte.toUnsignedInt(message.readByte()).toShort()))
            }
        }
    }
}
