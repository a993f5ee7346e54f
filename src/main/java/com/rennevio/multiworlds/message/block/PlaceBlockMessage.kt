/*
 * Handles a block-placement message, but only while a GameScreen is showing. It rolls back queued
 * commands with undoAll, applies the placement, then replays the queue with executeAll.
 */
package com.rennevio.multiworlds.message.block

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.data.command.CommandQueue
import com.rennevio.multiworlds.data.command.PlaceBlockCommand
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.GameProvider
import com.rennevio.multiworlds.util.provider.WorldProvider

/**
 * Applies a block placement from a message read as int player ID, short x, short y, short block ID
 * and byte placement.
 */
class PlaceBlockMessage : MessageHandler(MessageID.MSG_PLACE_BLOCK) {

    override fun execute(message: Message) {
        val screen = GameProvider.get().screen
        // This returns before any field is read, so the message is dropped whole when another
        // screen is showing.
        if (screen !is GameScreen) return
        CommandQueue.undoAll()

        val playerID = message.readInt()
        // The coordinates arrive as shorts and are widened to Int with their sign kept, so a short
        // -1 becomes Int -1.
        val x = message.readShort().toInt()
        val y = message.readShort().toInt()
        val blockID = message.readShort()
        val placement = message.readByte()
        // The command is run between undoAll and executeAll. Moving it outside that pair changes
        // its order relative to the queued commands.
        PlaceBlockCommand(WorldProvider.get(), playerID, x, y, blockID, placement).execute(true)
        CommandQueue.executeAll()
    }

}
