/*
 * Removes one status effect from a player on the client while a GameScreen is shown: reads a
 * player id, then a short index, and looks the player up in the world's PlayerList, silently
 * ignoring unknown ids.
 */
package com.rennevio.multiworlds.message.player

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.constants.StatusEffectId
import com.rennevio.multiworlds.entity.player.StatusEffects
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.resource.PlayerList
import com.rennevio.multiworlds.util.GameStack
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.GameProvider
import com.rennevio.multiworlds.util.provider.WorldProvider

/**
 * Entfernt einen Statuseffekt von einem Spieler auf dem Client.
 */
class RemoveStatusEffectMessage : MessageHandler(MessageID.MSG_REMOVE_STATUS_EFFECT) {
    override fun execute(message: Message) {
        val stack: GameStack = GameProvider.get()
        if (stack.screen !is GameScreen) return

        val playerId = message.readInt()
        val statusEffectIndex = message.readShort().toInt()

        val playerList = WorldProvider.get().resource<PlayerList>()
        val player = playerList[playerId] ?: return
        // The short is an ordinal into StatusEffectId.values(), so sender and client must share
        // the enum order; a player without a StatusEffects component is skipped.
        player.get<StatusEffects>()?.remove(StatusEffectId.values()[statusEffectIndex])
    }
}
