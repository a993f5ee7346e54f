/*
 * Block type whose createBlock makes a PressurePlate, so each placed plate tracks its own pressed
 * state.
 */
package com.rennevio.multiworlds.block.button

import com.rennevio.multiworlds.block.Block
import com.rennevio.multiworlds.block.BlockType

class PressurePlateType(id: Short, name: String) : BlockType(id, name) {
    override fun createBlock(): Block {
        return PressurePlate(this)
    }
}
