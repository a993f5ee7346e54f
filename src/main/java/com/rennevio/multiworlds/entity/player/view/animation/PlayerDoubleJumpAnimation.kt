/*
 * The counter is raised before it is written, so four steps give wings frames 1, 2, 3 and then 0,
 * leaving the wings at rest when it stops.
 */
package com.rennevio.multiworlds.entity.player.view.animation

import com.rennevio.multiworlds.entity.player.view.PlayerModel

class PlayerDoubleJumpAnimation : PlayerAnimation() {

    private var frame = 0

    override fun start() {
        frame = 0
    }

    override fun frame(model: PlayerModel) {
        frame++
        if(frame == 4) {
            frame = 0
            isPlaying = false
        }
        model.wingsFrame = frame
    }

}
