/*
 * Loops arms and legs through a twelve-frame cycle until it is stopped from outside. The counter
 * advances before it is written, so the model gets 2 through 12 and then 1. A StepEvent is sent
 * when the counter is 1 or 7, giving two footsteps per cycle.
 */
package com.rennevio.multiworlds.entity.player.view.animation

import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.entity.player.view.PlayerModel
import com.rennevio.multiworlds.event.player.StepEvent
import com.rennevio.multiworlds.util.event.Events

/**
 * Controls the animation of the player walking.
 */
class PlayerWalkingAnimation(
    private val events: Events,
    private val player: Player
) : PlayerAnimation() {

    private var frame = 1

    override fun start() {
        frame = 1
    }

    override fun frame(model: PlayerModel) {
        if(frame == 1) events.send(StepEvent(player.center.x, player.position.y))
        if(frame == 7) events.send(StepEvent(player.center.x, player.position.y))
        frame++
        if(frame == 13) frame = 1
        model.leftArmFrame = frame
        model.rightArmFrame = frame
        model.legFrame = frame
    }

}
