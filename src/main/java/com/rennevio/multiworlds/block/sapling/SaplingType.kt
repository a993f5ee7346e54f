/*
 * Block type for saplings. After the base fields it reads an int time, in seconds, that each new
 * sapling adds to the current time.
 */
package com.rennevio.multiworlds.block.sapling

import com.rennevio.multiworlds.block.Block
import com.rennevio.multiworlds.block.BlockType
import com.rennevio.multiworlds.util.networking.message.Message

class SaplingType(id: Short, name: String) : BlockType(id, name) {
    var time = 0
        private set

    override fun read(message: Message) {
        super.read(message)

        time = message.readInt()
    }

    override fun createBlock(): Block {
        return Sapling(this)
    }
}
