/*
 * Clears the current GUI on whichever screen is shown, handling GameScreen and
 * WorldSelectionScreen; on any other screen the message has no effect, and its payload is never
 * read.
 */
package com.rennevio.multiworlds.message.ui

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.gui.screens.WorldSelectionScreen
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.GameProvider

/**
 * Eine Nachricht, die die aktuelle UI schließt.
 */
class CloseUiMessage : MessageHandler(MessageID.MSG_CLOSE_UI) {
    override fun execute(message: Message) {
        val game = GameProvider.get()
        if (game.screen is GameScreen) {
            (game.screen as GameScreen).currentGui = null
        }
        // Each check reads game.screen again, and the cast relies on that check just before it.
        if (game.screen is WorldSelectionScreen) {
            (game.screen as WorldSelectionScreen).currentGui = null
        }
    }
}
