/*
 * Carries a block layer and the block's x and y coordinates as event data, with value equality.
 */
package com.rennevio.multiworlds.event.block

import com.rennevio.multiworlds.util.event.EventData
import com.rennevio.multiworlds.world.layer.BlockLayer

data class BlockChangeEvent(
        val layer: BlockLayer,
        val blockX: Int,
        val blockY: Int
) : EventData
