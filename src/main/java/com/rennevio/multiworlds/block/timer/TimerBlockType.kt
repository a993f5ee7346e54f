/*
 * Block type creating TimerBlocks; isOdd is true only for the type named "black timer block",
 * which flips its open phase.
 */
package com.rennevio.multiworlds.block.timer

import com.rennevio.multiworlds.block.Block
import com.rennevio.multiworlds.block.BlockType

class TimerBlockType(id: Short, name: String) : BlockType(id, name) {
    val isOdd = name == "black timer block"

    override fun createBlock(): Block {
        return TimerBlock(this)
    }

}
