package com.rennevio.multiworlds.entity.player.view.animation

import com.rennevio.multiworlds.entity.player.view.PlayerModel

/**
 * Base for one player animation. The controller calls frame only while isPlaying is true.
 */
abstract class PlayerAnimation {

    /**
     * Whether or not the animation is currently playing.
     */
    var isPlaying: Boolean = false

    /**
     * Indicates that the animation has just recently begun playing.
     */
    open fun start() { }

    /**
     * Advances the animation by one frame and applies it to the model.
     */
    abstract fun frame(model: PlayerModel)

}
