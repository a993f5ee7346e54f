/*
 * Handles a network message that gives a status effect to a player in the local world, found by
 * the ID read from the message.
 */
package com.rennevio.multiworlds.message.player

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.constants.StatusEffectId
import com.rennevio.multiworlds.entity.player.StatusEffects
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.resource.PlayerList
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.GameProvider
import com.rennevio.multiworlds.util.provider.WorldProvider

/** Adds Status Effects to a Player */
class AddStatusEffectMessage : MessageHandler(MessageID.MSG_ADD_STATUS_EFFECT) {

    override fun execute(message: Message) {
        // Returning here reads nothing, so the whole message is dropped unless the game screen is
        // showing.
        if (GameProvider.get().screen !is GameScreen) return
        val playerID = message.readInt()
        val statusEffectId = message.readShort()
        val world = WorldProvider.get()
        val player = world.resource<PlayerList>().get(playerID)

        if(player != null) {
            // The short from the message indexes StatusEffectId.values(). A player with no
            // StatusEffects component is skipped by the safe call.
            player.components.firstNotNullOfOrNull { it as? StatusEffects }?.add(StatusEffectId.values()[statusEffectId.toInt()])
        } else {
            return
        }
    }

}
