/*
 * Block type whose createBlock makes a ButtonBlock, whose collision follows its button group.
 */
package com.rennevio.multiworlds.block.button

import com.rennevio.multiworlds.block.Block
import com.rennevio.multiworlds.block.BlockType

class ButtonBlockType(id: Short, name: String) : BlockType(id, name) {
    override fun createBlock(): Block {
        return ButtonBlock(this)
    }
}
