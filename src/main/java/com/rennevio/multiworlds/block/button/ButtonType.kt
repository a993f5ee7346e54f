/*
 * Block type whose createBlock makes a Button, the hand-pressed block counted in its group.
 */
package com.rennevio.multiworlds.block.button

import com.rennevio.multiworlds.block.Block
import com.rennevio.multiworlds.block.BlockType

class ButtonType(id: Short, name: String) : BlockType(id, name) {
    override fun createBlock(): Block {
        return Button(this)
    }
}
