/*
 * Furnace block type that creates Furnace blocks bound to itself and, after the base fields, reads
 * one extra short from the message as its fuel type.
 */
package com.rennevio.multiworlds.block.furnace

import com.rennevio.multiworlds.block.Block
import com.rennevio.multiworlds.block.BlockType
import com.rennevio.multiworlds.util.networking.message.Message

class FurnaceType(id: Short, name: String) : BlockType(id, name) {

    var fuelType: Short = 0
        private set

    override fun read(message: Message) {
        super.read(message)
        fuelType = message.readShort()
    }

    override fun createBlock(): Block {
        return Furnace(this)
    }

}
