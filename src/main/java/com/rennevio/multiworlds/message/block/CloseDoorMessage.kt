/*
 * Closes a sideways door at a cell sent by the server, only on the game screen, between
 * CommandQueue.undoAll and executeAll. It reads the cell as two shorts, x then y, and casts the
 * foreground block there to SidewaysDoor. It then updates both that door and the world's
 * OpenedDoors resource.
 */
package com.rennevio.multiworlds.message.block

import com.rennevio.multiworlds.block.sidewaysdoor.SidewaysDoor
import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.data.command.CommandQueue
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.resource.OpenedDoors
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.GameProvider
import com.rennevio.multiworlds.util.provider.WorldProvider
import com.rennevio.multiworlds.world.layer.Foreground

class CloseDoorMessage : MessageHandler(MessageID.MSG_CLOSE_DOOR) {
    override fun execute(message: Message) {
        if (GameProvider.get().screen !is GameScreen) return
        CommandQueue.undoAll()
        val blockX = message.readShort().toInt()
        val blockY = message.readShort().toInt()
        val world = WorldProvider.get()
        val foreground = world.resource<Foreground>()
        val assets = world.resource<Assets>()
        // The cast throws if the cell no longer holds a SidewaysDoor.
        val door = foreground.getBlock(blockX, blockY) as SidewaysDoor
        val openedDoors = world.resource<OpenedDoors>()
        // OpenedDoors.openAll runs before setOpen, and removeDoor for this cell runs after it. Keep
        // this order.
        openedDoors.openAll()
        // Unlike OpenDoorMessage, this passes false and no sixth argument.
        door.setOpen(assets, foreground, blockX, blockY, false)
        openedDoors.removeDoor(blockX, blockY)
        CommandQueue.executeAll()
    }
}
