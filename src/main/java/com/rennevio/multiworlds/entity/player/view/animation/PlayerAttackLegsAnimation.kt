/*
 * Writes leg frames 13 through 20, one per step, then stops itself, the same eight-step length as
 * the arm attack.
 */
package com.rennevio.multiworlds.entity.player.view.animation

import com.rennevio.multiworlds.entity.player.view.PlayerModel

class PlayerAttackLegsAnimation : PlayerAnimation() {

    private var frame = 13

    override fun start() {
        frame = 13
    }

    override fun frame(model: PlayerModel) {
        model.legFrame = frame
        frame++
        if(frame == 21) {
            isPlaying = false
        }
    }

}
