/*
 * Sets the local player's rewards flag to false, which RewardMessage sets back to true; the
 * message body is not read and no screen check is made.
 */
package com.rennevio.multiworlds.message.ui

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.PlayerProvider

/**
 * Eine Nachricht, ob der Spieler eine neue Belohunung hat.
 */
class NoRewardMessage : MessageHandler(MessageID.MSG_NO_REWARD) {
    override fun execute(message: Message) {
        val player = PlayerProvider.get()
        player.rewards = false
    }
}
