/*
 * Editable bouncing block whose note is replaced from each block message.
 */
package com.rennevio.multiworlds.block.music

import com.badlogic.gdx.math.GridPoint2
import com.rennevio.multiworlds.block.BlockType
import com.rennevio.multiworlds.util.networking.message.Message

class NoteBlock(type: BlockType) : RestBlock(type) {
    var note = 0
        private set
    override val canEdit: Boolean
        get() = true

    override fun read(message: Message, pos: GridPoint2) {
        // The byte is signed, so note ranges from -128 to 127; super.read is not called here.
        note = message.readByte().toInt()
    }
}
