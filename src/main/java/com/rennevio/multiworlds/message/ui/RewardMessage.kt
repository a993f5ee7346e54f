/*
 * Sets the local player's rewards flag to true, the opposite of NoRewardMessage; this flag is the
 * only state changed, and the message body is not read.
 */
package com.rennevio.multiworlds.message.ui

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.PlayerProvider

/**
 * Eine Nachricht, ob der Spieler eine Belohnung hat.
 */
class RewardMessage : MessageHandler(MessageID.MSG_REWARD) {
    override fun execute(message: Message) {
        val player = PlayerProvider.get()
        player.rewards = true
    }
}
