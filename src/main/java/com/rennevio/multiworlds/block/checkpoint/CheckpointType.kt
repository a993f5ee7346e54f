/*
 * Block type that builds a new Checkpoint bound to itself for each block it creates.
 */
package com.rennevio.multiworlds.block.checkpoint

import com.rennevio.multiworlds.block.Block
import com.rennevio.multiworlds.block.BlockType

class CheckpointType(id: Short, name: String) : BlockType(id, name)
{
    override fun createBlock(): Block
    {
        return Checkpoint(this)
    }
}
