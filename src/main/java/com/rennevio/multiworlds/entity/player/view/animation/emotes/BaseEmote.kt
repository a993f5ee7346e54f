/*
 * Shared timing for emotes. start resets a frame counter, and each frame call advances it until
 * the emote turns itself off.
 */
package com.rennevio.multiworlds.entity.player.view.animation.emotes

import com.rennevio.multiworlds.entity.player.view.PlayerModel
import com.rennevio.multiworlds.entity.player.view.animation.PlayerAnimation

abstract class BaseEmote : PlayerAnimation() {
    var timer = 0

    override fun start() {
        timer = 0
    }

    override fun frame(model: PlayerModel) {
        // Subclasses call this before setting their pose, so they still apply it on the call that
        // stops playback.
        timer++
        if (timer > 60) {
            isPlaying = false
        }
    }
}
