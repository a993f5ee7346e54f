/*
 * Plays an emote on a player in the local world. The player is chosen by ID and the emote by a
 * number sent as a short.
 */
package com.rennevio.multiworlds.message.player

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.resource.PlayerList
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.GameProvider
import com.rennevio.multiworlds.util.provider.WorldProvider

class EmoteMessage : MessageHandler(MessageID.MSG_EMOTE) {

    override fun execute(message: Message) {
        if (GameProvider.get().screen !is GameScreen) return
        val playerID = message.readInt()
        val emoteType = message.readShort()
        val world = WorldProvider.get()
        val player = world.resource<PlayerList>().get(playerID)

        // The short is widened to Int for doEmote. An unknown player or a missing view makes this
        // a no-op.
        player?.view?.doEmote(emoteType.toInt())
    }

}
