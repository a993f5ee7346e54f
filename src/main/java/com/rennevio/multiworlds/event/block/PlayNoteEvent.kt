/*
 * Carries block coordinates, a block id, dx and dy offsets, and a time that defaults to 0f when
 * omitted.
 */
package com.rennevio.multiworlds.event.block

import com.rennevio.multiworlds.util.event.EventData

data class PlayNoteEvent(
        val blockX: Int,
        val blockY: Int,
        val blockId: Short,
        val dx: Int,
        val dy: Int,
        val time: Float = 0f
) : EventData
