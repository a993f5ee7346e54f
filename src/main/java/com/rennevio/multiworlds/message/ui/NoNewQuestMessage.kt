/*
 * Clears the local player's questNotification flag, which NewQuestMessage sets to true; no payload
 * is read and no screen check is made.
 */
package com.rennevio.multiworlds.message.ui

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.PlayerProvider

/**
 * Eine neue Nachricht zeigt an, ob es neue Quests gibt.
 */
class NoNewQuestMessage : MessageHandler(MessageID.MSG_NO_NEW_QUEST) {
    override fun execute(message: Message) {
        val player = PlayerProvider.get()
        player.questNotification = false

    }
}
