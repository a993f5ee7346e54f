/*
 * Opens a sideways door at a cell sent by the server, only on the game screen, between
 * CommandQueue.undoAll and executeAll. Afterwards it removes that cell from OpenedDoors. Unlike
 * CloseDoorMessage, it does not call openAll first.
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

class OpenDoorMessage : MessageHandler(MessageID.MSG_OPEN_DOOR) {
    override fun execute(message: Message) {
        if (GameProvider.get().screen !is GameScreen) return
        CommandQueue.undoAll()
        val blockX = message.readShort().toInt()
        val blockY = message.readShort().toInt()
        val world = WorldProvider.get()
        val foreground = world.resource<Foreground>()
        val assets = world.resource<Assets>()
        // The cast throws if the block at the cell is not a SidewaysDoor.
        val door = foreground.getBlock(blockX, blockY) as SidewaysDoor
        val openedDoors = world.resource<OpenedDoors>()
        // The last argument is true only when OpenedDoors does not list this cell as open, and it
        // is computed before removeDoor runs.
        door.setOpen(assets, foreground, blockX, blockY, true, !openedDoors.isOpen(blockX, blockY))
        openedDoors.removeDoor(blockX, blockY)
        CommandQueue.executeAll()
    }
}
