/*
 * Plays arm frames 13 through 20 with face 9, one per controller step, then clears isPlaying
 * itself. On the fourth step the counter reaches 17, and a ToolSlashEvent is sent with the
 * player's center x, transform y and facing.
 */
package com.rennevio.multiworlds.entity.player.view.animation

import com.rennevio.multiworlds.ecs.component.physics.TransformComp
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.entity.player.view.PlayerModel
import com.rennevio.multiworlds.event.player.ToolSlashEvent
import com.rennevio.multiworlds.util.event.Events

class PlayerAttackArmsAnimation(
    val events: Events,
    val player: Player
) : PlayerAnimation() {

    private var frame = 13

    override fun start() {
        frame = 13
    }

    override fun frame(model: PlayerModel) {
        model.leftArmFrame = frame
        model.rightArmFrame = frame
        model.face = 9
        frame++
        if(frame == 17) {
            // Requires a TransformComp on the player, since firstNotNullOf throws when none
            // matches.
            events.send(ToolSlashEvent(
                player.center.x,
                player.components.firstNotNullOf { it as? TransformComp }.y,
                player.view.model.facingRight
            ))
        }
        if(frame == 21) {
            isPlaying = false
        }
    }

}
