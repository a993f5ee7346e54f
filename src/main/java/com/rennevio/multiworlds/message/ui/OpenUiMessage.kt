/*
 * Builds a server pop-up from the received message and installs it as the current GUI, passing
 * true as the last argument on a GameScreen and false on a WorldSelectionScreen; other screens
 * ignore the message.
 */
package com.rennevio.multiworlds.message.ui

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.gui.screens.WorldSelectionScreen
import com.rennevio.multiworlds.gui.server.createServerPopUp
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.GameProvider

/**
 * Eine Nachricht, um die UI eines Servers in der Weltenauswahl und als Pop-up-Meldung im Spiel zu öffnen.
 */
class OpenUiMessage : MessageHandler(MessageID.MSG_OPEN_UI) {
    override fun execute(message: Message) {
        val game = GameProvider.get()
        if (game.screen is GameScreen) {
            val gameScreen = game.screen as GameScreen
            val assets = game.assets!!
            val client = game.client!!
            val events = events!!
            // createServerPopUp is handed the message itself and reads the UI from it; assets,
            // client and events must be non-null here, or the !! throws before any GUI is
            // replaced.
            gameScreen.currentGui = createServerPopUp(assets, events, client, message, true)
        }
        if (game.screen is WorldSelectionScreen) {
            val worldScreen = game.screen as WorldSelectionScreen
            val assets = game.assets!!
            val client = game.client!!
            val events = events!!
            worldScreen.currentGui = createServerPopUp(assets, events, client, message, false)
        }
    }
}
