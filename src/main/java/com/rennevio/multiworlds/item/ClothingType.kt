/*
 * An item type that reads one extra byte after the shared fields and uses it as an index into
 * ClothingGroup. HAIR is kept until read runs.
 */
package com.rennevio.multiworlds.item

import com.rennevio.multiworlds.data.item.ClothingGroup
import com.rennevio.multiworlds.util.networking.message.Message

class ClothingType(id: Short, name: String) : ItemType(id, name) {
    var clothingGroup: ClothingGroup = ClothingGroup.HAIR
        private set

    override fun read(message: Message) {
        super.read(message)
        clothingGroup = ClothingGroup.values()[message.readByte().toInt()]
    }
}
