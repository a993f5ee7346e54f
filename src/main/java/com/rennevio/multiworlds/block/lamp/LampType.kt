/*
 * Block type whose createBlock returns a new Lamp bound to this type.
 */
package com.rennevio.multiworlds.block.lamp

import com.rennevio.multiworlds.block.Block
import com.rennevio.multiworlds.block.BlockType

class LampType(id: Short, name: String) : BlockType(id, name) {

    override fun createBlock(): Block {
        return Lamp(this)
    }
}
