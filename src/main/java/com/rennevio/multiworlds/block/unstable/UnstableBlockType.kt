/*
 * Block type whose createBlock returns a new UnstableBlock on each call, so shaking and destroyed
 * timers stay per instance.
 */
package com.rennevio.multiworlds.block.unstable

import com.rennevio.multiworlds.block.Block
import com.rennevio.multiworlds.block.BlockType

class UnstableBlockType(id: Short, name: String) : BlockType(id, name) {
    override fun createBlock(): Block {
        return UnstableBlock(this)
    }
}
