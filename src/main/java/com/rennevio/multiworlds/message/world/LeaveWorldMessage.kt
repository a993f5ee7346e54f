/*
 * Handles a leave-world message by popping the current screen, but only when it is a game screen,
 * so other screens stay in place.
 */
package com.rennevio.multiworlds.message.world

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.GameProvider

class LeaveWorldMessage : MessageHandler(MessageID.MSG_LEAVE_WORLD) {

    override fun execute(message: Message) {
        val game = GameProvider.get()
        if (game.screen is GameScreen) {
            game.popScreen()
        }
    }
}
