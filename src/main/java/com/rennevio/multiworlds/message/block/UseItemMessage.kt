/*
 * Applies an item used by a player at a tile, only while a GameScreen is showing. The fields are
 * read in order, and a UseItemCommand is run on the current world between CommandQueue.undoAll and
 * executeAll.
 */
package com.rennevio.multiworlds.message.block

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.data.command.CommandQueue
import com.rennevio.multiworlds.data.command.UseItemCommand
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.GameProvider
import com.rennevio.multiworlds.util.provider.WorldProvider

class UseItemMessage : MessageHandler(MessageID.MSG_USE_ITEM) {

    override fun execute(message: Message) {
        val screen = GameProvider.get().screen
        if (screen !is GameScreen) return
        // Undoing the queued commands before the item command runs lets executeAll reapply them
        // after it.
        CommandQueue.undoAll()

        // Reads must follow the sender's order: int player ID, then short x, y and item ID.
        val playerID: Int = message.readInt()
        val x: Int = message.readShort().toInt()
        val y: Int = message.readShort().toInt()
        // The item ID stays a Short and goes to the command unchanged, while x and y are widened
        // to Int.
        val itemId: Short = message.readShort()

        val world: World = WorldProvider.get()

        // This execute takes no argument, whereas PlaceBlockMessage passes true to its command.
        UseItemCommand(world, playerID, x, y, itemId).execute()
        CommandQueue.executeAll()
    }

}
