/*
 * Handles event-accept messages by passing the message to CommandQueue.acceptFirst, but only while
 * the game's current screen is a GameScreen.
 */
package com.rennevio.multiworlds.message

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.data.command.CommandQueue
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.GameProvider

class EventAcceptMessage : MessageHandler(MessageID.MSG_EVENT_ACCEPT) {

    override fun execute(message: Message) {

        val game = GameProvider.get()

        // On any other screen the message is dropped unread.
        if (game.screen !is GameScreen) return

        CommandQueue.acceptFirst(message)
    }

}
