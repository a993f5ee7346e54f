/*
 * Block type whose createBlock makes a new Door bound to this type.
 */
package com.rennevio.multiworlds.block.door

import com.rennevio.multiworlds.block.Block
import com.rennevio.multiworlds.block.BlockType

class DoorType(id: Short, name: String): BlockType(id, name) {
    override fun createBlock(): Block {
        return Door(this)
    }
}
