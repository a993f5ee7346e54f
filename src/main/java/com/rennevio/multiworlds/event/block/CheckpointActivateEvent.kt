/*
 * Carries only a block's x and y coordinates as event data.
 */
package com.rennevio.multiworlds.event.block

import com.rennevio.multiworlds.util.event.EventData

data class CheckpointActivateEvent(
        val blockX: Int,
        val blockY: Int
) : EventData
