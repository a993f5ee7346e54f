/*
 * Keeps one worn item id per clothing group in a fixed short array indexed by the group's ordinal,
 * with 0 marking an empty slot. Ids whose ItemData is not a ClothingType are ignored by wear,
 * remove and isWearing.
 */
package com.rennevio.multiworlds.entity.player.view

import com.rennevio.multiworlds.data.item.ClothingGroup
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.item.ClothingType
import com.rennevio.multiworlds.item.ItemType
import com.rennevio.multiworlds.util.networking.message.Message

const val MAX_CLOTHES = 16

class Clothes {
    private val clothes = ShortArray(MAX_CLOTHES)

    operator fun get(group: ClothingGroup): Short = clothes[group.ordinal]

    fun clear() {
        for (i in 0 until MAX_CLOTHES)
            clothes[i] = 0
    }

    fun wear(itemId: Short) {
        val data = ItemData.get(itemId)
        if (data is ClothingType)
            clothes[data.clothingGroup.ordinal] = itemId
    }

    /**
     * Zeroes the item's group slot even when a different item of that group is the one being worn.
     */
    fun remove(itemId: Short) {
        val data = ItemData.get(itemId)
        if (data is ClothingType)
            clothes[data.clothingGroup.ordinal] = 0
    }

    fun isWearing(itemId: Short): Boolean {
        val data = ItemData.get(itemId)
        return if (data is ClothingType)
            clothes[data.clothingGroup.ordinal] == itemId
        else false
    }

    /**
     * Reads exactly MAX_CLOTHES shorts and overwrites every slot, so the short at position i
     * becomes the id for the group with ordinal i.
     */
    fun read(message: Message) {
        for (i in 0 until MAX_CLOTHES)
            clothes[i] = message.readShort()
    }
}
