/*
 * Handles a message with no payload. While the game screen is active, it drains the local player's
 * health through HealthComp.
 */
package com.rennevio.multiworlds.message.player

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.ecs.component.player.HealthComp
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.GameProvider
import com.rennevio.multiworlds.util.provider.PlayerProvider

/** Kills the current Player */
class DieMessage : MessageHandler(MessageID.MSG_DIE) {

    override fun execute(message: Message) {
        if (GameProvider.get().screen !is GameScreen) return

        val player = PlayerProvider.get()

        // events must be set before this runs, because it is unwrapped with !!.
        HealthComp.drainHealth(events!!, player)
    }

}
