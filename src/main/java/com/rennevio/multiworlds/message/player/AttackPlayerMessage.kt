/*
 * Applies a hit to the local player from a network message. The knockback is added to the current
 * physics velocity, not put in its place. The health amount goes to HealthComp.damage.
 */
package com.rennevio.multiworlds.message.player

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.ecs.component.physics.PhysicsComp
import com.rennevio.multiworlds.ecs.component.player.HealthComp
import com.rennevio.multiworlds.event.health.OtherHealthChangeCause
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.GameProvider
import com.rennevio.multiworlds.util.provider.PlayerProvider

class AttackPlayerMessage : MessageHandler(MessageID.MSG_ATTACK_PLAYER) {

    override fun execute(message: Message) {
        if (GameProvider.get().screen !is GameScreen) return
        // The fields are read in wire order: x knockback, y knockback, then the health amount.
        val xKnockBack = message.readFloat()
        val yKnockBack = message.readFloat()
        val health = message.readInt()
        val player = PlayerProvider.get()
        // firstNotNullOf throws if the local player has no PhysicsComp.
        player.components.firstNotNullOf { it as? PhysicsComp }.velocity.x += xKnockBack
        player.components.firstNotNullOf { it as? PhysicsComp }.velocity.y += yKnockBack
        // The damage is reported with OtherHealthChangeCause as its cause.
        HealthComp.damage(events!!, player, health, OtherHealthChangeCause)
    }
    
}
