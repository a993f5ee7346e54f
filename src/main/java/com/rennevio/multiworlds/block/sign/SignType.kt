/*
 * Block type whose createBlock returns a new Sign bound to this type on each call.
 */
package com.rennevio.multiworlds.block.sign

import com.rennevio.multiworlds.block.Block
import com.rennevio.multiworlds.block.BlockType

class SignType(id: Short, name: String) : BlockType(id, name) {
    override fun createBlock(): Block {
        return Sign(this)
    }
}
