/*
 * Holds the same three fields as PlaceBlockEvent, but as a separate event type.
 */
package com.rennevio.multiworlds.event.block

import com.rennevio.multiworlds.util.event.EventData

data class PunchBlockEvent(
        val blockX: Int,
        val blockY: Int,
        val blockId: Short
) : EventData
