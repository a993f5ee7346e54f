/*
 * Removes a player from the local world's PlayerList by the ID read from the message. The message
 * is ignored unless the game screen is active.
 */
package com.rennevio.multiworlds.message.player

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.resource.PlayerList
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.GameProvider
import com.rennevio.multiworlds.util.provider.WorldProvider

/** Removes player on leaving of them */
class PlayerLeaveMessage : MessageHandler(MessageID.MSG_PLAYER_LEAVE) {

    override fun execute(message: Message) {
        if (GameProvider.get().screen !is GameScreen) return
        val playerID = message.readInt()
        val world = WorldProvider.get()

        // The ID is passed to remove unchecked, so an unknown ID is left to PlayerList to handle.
        world.resource<PlayerList>().remove(playerID)
    }

}
