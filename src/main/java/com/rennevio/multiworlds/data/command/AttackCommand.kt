/*
 * Client-side attack on the block at a grid cell. Execute changes no local state, and send looks
 * up the foreground placement at that cell, then writes an MSG_ATTACK message with the block ID, a
 * direction flag and both coordinates.
 */
package com.rennevio.multiworlds.data.command

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.constants.ToolKind
import com.rennevio.multiworlds.data.item.BlockPlacement
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.util.networking.Client
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.provider.WorldProvider
import com.rennevio.multiworlds.world.layer.Foreground

class AttackCommand(private val blockId: Short, private val attackRight: Boolean, private val blockX: Int, private val blockY: Int) : Command {

    /**
     * Always true, so CommandQueue.add always sends this command and queues it.
     */
    override fun execute(): Boolean {
        return true
    }

    override fun send() {
        val world = WorldProvider.get()

        val fg = world.resource<Foreground>()
        lastPlacement = fg.getPlacement(blockX, blockY)

        if (ItemData[blockId].toolKind == ToolKind.CHISEL) {
            val blockType = fg.getBlock(blockX, blockY).type

            if (blockType.placement == BlockPlacement.Chisel) {

            }
        }

        val m = Message(MessageID.MSG_ATTACK)
        m.writeShort(blockId.toInt())
        // The direction goes as one byte, 1 when attackRight and otherwise 0; the coordinates go
        // as shorts, so they must fit a short's range.
        m.writeByte(if (attackRight) 1 else 0)
        m.writeShort(blockX)
        m.writeShort(blockY)
        world.resource<Client>().send(m)
    }

    override fun read(message: Message) {
        execute()
    }

    override fun undo() {

    }

    private var lastPlacement: Byte = 0
}
