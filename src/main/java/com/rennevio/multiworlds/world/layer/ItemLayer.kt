/*
 * Sorts dropped items into a grid of square chunks, so the items in one area can be listed without
 * scanning them all. An id-to-chunk map lets lookups and removals search only one chunk. An id
 * must go through addItem before getItem or removeItem is called for it.
 */
package com.rennevio.multiworlds.world.layer

import com.rennevio.multiworlds.ecs.resource.Resource
import com.rennevio.multiworlds.item.dropped.DroppedItem

class ItemLayer @JvmOverloads constructor(
        width: Int,
        height: Int,
        val chunkSize: Int = 4
) : Resource {
    val width: Int
    val height: Int

    private val chunks: MutableList<MutableList<DroppedItem>> = mutableListOf()
    private val idToChunk: MutableMap<Int, Int> = mutableMapOf()

    init {
        // Ceiling division makes a partial chunk still count: a width of 10 with chunkSize 4 gives
        // 3 chunks.
        this.width = (width + chunkSize - 1) / chunkSize
        this.height = (height + chunkSize - 1) / chunkSize

        for (i in 0 until this.width * this.height)
            chunks.add(mutableListOf())
    }

    fun addItem(item: DroppedItem) {
        // Item position is in pixels; 16 pixels per block
        val x = (item.pos.x.toInt() / 16) / chunkSize
        val y = (item.pos.y.toInt() / 16) / chunkSize
        val i = x + y * width
        chunks[i].add(item)
        idToChunk[item.id] = i
    }

    fun getItem(itemId: Int): DroppedItem? {
        // An id that was never added, or that was already removed, throws here.
        val chunkId = idToChunk[itemId]!!
        chunks[chunkId].forEach {
            if (it.id == itemId)
                return it
        }
        return null
    }

    fun getItems(chunkX: Int, chunkY: Int): List<DroppedItem> {
        return chunks[chunkX + chunkY * width]
    }

    fun removeItem(itemId: Int) {
        val chunkId = idToChunk[itemId]!!
        chunks[chunkId].remove(getItem(itemId))
        idToChunk.remove(itemId)
    }
}
