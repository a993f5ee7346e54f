/*
 * Block type for sideways doors. After the base fields it reads the name of an open shape and
 * looks it up in BlockShape, and the door uses that shape while it is open.
 */
package com.rennevio.multiworlds.block.sidewaysdoor

import com.rennevio.multiworlds.block.Block
import com.rennevio.multiworlds.block.BlockType
import com.rennevio.multiworlds.data.item.shape.BlockShape
import com.rennevio.multiworlds.util.networking.message.Message

class SidewaysDoorType(id: Short, name: String) : BlockType(id, name) {
    var openShape: BlockShape? = null
        private set

    override fun read(message: Message) {
        super.read(message)
        val shapeName = message.readString()
        // Doors assert that this is non-null when checking, opening or drawing, so the name must
        // resolve to a known shape.
        openShape = BlockShape[shapeName]
    }

    override fun createBlock(): Block {
        return SidewaysDoor(this)
    }
}
