/*
 * Block type whose createBlock makes a new Entrance bound to this type on each call.
 */
package com.rennevio.multiworlds.block.entrance

import com.rennevio.multiworlds.block.Block
import com.rennevio.multiworlds.block.BlockType

class EntranceType(id: Short, name: String): BlockType(id, name) {
    override fun createBlock(): Block {
        return Entrance(this)
    }
}
