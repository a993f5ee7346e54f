/*
 * Sets arms, legs and face to frame 0 every step and never clears isPlaying, so it stays on as the
 * base that later animations overwrite.
 */
package com.rennevio.multiworlds.entity.player.view.animation

import com.rennevio.multiworlds.entity.player.view.PlayerModel

/**
 * The default animation for the player.
 */
class PlayerIdleAnimation : PlayerAnimation() {

    override fun frame(model: PlayerModel) {
        model.leftArmFrame = 0
        model.rightArmFrame = 0
        model.legFrame = 0
        model.face = 0
    }

}
