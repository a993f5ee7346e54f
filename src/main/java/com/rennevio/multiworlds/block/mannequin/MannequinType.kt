/*
 * Block type whose createBlock returns a new Mannequin bound to this type.
 */
package com.rennevio.multiworlds.block.mannequin

import com.rennevio.multiworlds.block.Block
import com.rennevio.multiworlds.block.BlockType

class MannequinType(id: Short, name: String) : BlockType(id, name) {

    override fun createBlock(): Block {
        return Mannequin(this)
    }
}
