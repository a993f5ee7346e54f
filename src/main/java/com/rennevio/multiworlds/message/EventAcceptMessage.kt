package com.rennevio.multiworlds.message

import com.rennevio.multiworlds.RenneVio
import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.data.command.CommandQueue
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.util.GameStack
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.GameProvider

class EventAcceptMessage : MessageHandler(MessageID.MSG_EVENT_ACCEPT) {

    override fun execute(message: Message) {

        val renneVio: RenneVio = GameProvider.get()
        // This cast throws if the provided game is not a GameStack.
        val game = renneVio as GameStack

        // Accepts that arrive while another screen is showing are dropped, so the command queue is
        // only touched during gameplay.
        if (game.screen !is GameScreen) return

        CommandQueue.acceptFirst(message)
    }

}
