/*
 * Handles a join-world message by clearing queued commands, replacing any joining or game screen
 * with a new joining screen, then sending a world-data request through the client.
 */
package com.rennevio.multiworlds.message.world

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.data.command.CommandQueue
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.gui.screens.WorldJoiningScreen
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.GameProvider

class JoinWorldMessage : MessageHandler(MessageID.MSG_JOIN_WORLD) {

    override fun execute(message: Message) {
        CommandQueue.removeAll()
        val game = GameProvider.get()
        if (game.screen is WorldJoiningScreen || game.screen is GameScreen) {
            game.popScreen()
        }
        // The string payload is read only to move past it, and its value is discarded.
        message.readString()
        game.pushScreen(WorldJoiningScreen(GameProvider.get().assets!!, events!!, game.client!!))
        game.client?.send(
                Message(MessageID.MSG_WORLD_DATA)
        )
    }
}
