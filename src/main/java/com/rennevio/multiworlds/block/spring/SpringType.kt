/*
 * Block type whose createBlock returns a new Spring sharing this type on each call.
 */
package com.rennevio.multiworlds.block.spring

import com.rennevio.multiworlds.block.Block
import com.rennevio.multiworlds.block.BlockType

class SpringType(id: Short, name: String) : BlockType(id, name) {
    override fun createBlock(): Block {
        return Spring(this)
    }

}
