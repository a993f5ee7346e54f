/*
 * Carries block coordinates and a Short block id as event data.
 */
package com.rennevio.multiworlds.event.block

import com.rennevio.multiworlds.util.event.EventData

data class PlaceBlockEvent(
        val blockX: Int,
        val blockY: Int,
        val blockId: Short
) : EventData
