/*
 * Moves the local player to a position sent by the server, reading x and then y as floats, and
 * clears the open GUI of the GameScreen; on any other screen nothing is read or changed.
 */
package com.rennevio.multiworlds.message.player

import com.badlogic.gdx.math.Vector2
import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.ecs.component.physics.TransformComp
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.util.GameStack
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.GameProvider
import com.rennevio.multiworlds.util.provider.PlayerProvider

/**
 * Teleportiert den Spieler an die gegebene Position und schließt die aktuelle UI.
 */
class TeleportMessage : MessageHandler(MessageID.MSG_TELEPORT) {
    override fun execute(message: Message) {
        val stack: GameStack = GameProvider.get()
        if (stack.screen !is GameScreen) return

        val x = message.readFloat()
        val y = message.readFloat()

        val player = PlayerProvider.get()
        val transform = player.comp<TransformComp>()
        transform.position = Vector2(x, y)
        // positionId goes up by one with each handled teleport, for example from 4 to 5, so its
        // value changes whenever the position is replaced here.
        player.positionId++
        (stack.screen as GameScreen).currentGui = null
    }
}
