/*
 * Block type that creates note blocks and keeps the duration parsing it inherits from the rest
 * type.
 */
package com.rennevio.multiworlds.block.music

import com.rennevio.multiworlds.block.Block
import com.rennevio.multiworlds.block.BlockType

class NoteBlockType(id: Short, name: String) : RestBlockType(id, name) {
    override fun createBlock(): Block {
        return NoteBlock(this)
    }
}
