/*
 * Applies a server position update to a player in the local world. The new target goes into the
 * player's InterpolationComp, and a state value goes to the view.
 */
package com.rennevio.multiworlds.message.player

import com.badlogic.gdx.math.Vector2
import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.ecs.component.physics.InterpolationComp
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.resource.PlayerList
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.GameProvider
import com.rennevio.multiworlds.util.provider.WorldProvider

/** Updates Player position via Server */
class PositionMessage : MessageHandler(MessageID.MSG_POS) {

    override fun execute(message: Message) {
        if (GameProvider.get().screen !is GameScreen) return
        val playerID = message.readInt()
        val playerX= message.readFloat()
        val playerY = message.readFloat()
        // The order is ID, x, y, then an Int state that is handed to the view unchanged.
        val state = message.readInt()
        val world = WorldProvider.get()
        val player = world.resource<PlayerList>().get(playerID)

        // A fresh Vector2 replaces the target each time. If a known player lacks an
        // InterpolationComp, firstNotNullOf throws.
        player?.components?.firstNotNullOf { it as? InterpolationComp }?.position = Vector2(playerX, playerY)
        // The view state is set after the position, and only for a known player that has a view.
        player?.view?.state = state
    }

}
