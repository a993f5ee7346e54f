/*
 * Block type for rest blocks. After the base fields it reads a float duration from the type
 * message, and the duration stays 1 until then.
 */
package com.rennevio.multiworlds.block.music

import com.rennevio.multiworlds.block.Block
import com.rennevio.multiworlds.block.BlockType
import com.rennevio.multiworlds.util.networking.message.Message

open class RestBlockType(id: Short, name: String) : BlockType(id, name) {
     var duration = 1f
         private set

    override fun read(message: Message) {
        super.read(message)

        duration = message.readFloat()
    }

    override fun createBlock(): Block {
        return RestBlock(this)
    }
}
