package com.rennevio.multiworlds.message.ui

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.PlayerProvider

/**
 * Eine neue Nachricht zeigt an, ob der Spieler neue Quests hat.
 */
class NewQuestMessage : MessageHandler(MessageID.MSG_NEW_QUEST) {
    override fun execute(message: Message) {
        val player = PlayerProvider.get()
        // Sets the flag that NoNewQuestMessage clears; the payload is never read, on any screen.
        player.questNotification = true
    }
}
