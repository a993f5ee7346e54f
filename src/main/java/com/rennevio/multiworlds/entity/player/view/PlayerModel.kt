package com.rennevio.multiworlds.entity.player.view

import com.badlogic.gdx.graphics.Color

/**
 * Contains animation data for every param of player model
 */
class PlayerModel(val clothes: Clothes) {
    /** Color of skin */
    var skinColor = 0
    /** Frame of face */
    var face = 0
    /** Tool id */
    var tool: Short = 0
    /** Frame of legs */
    var legFrame = 0
    /** Frame of left arm */
    var leftArmFrame = 0
    /** Frame of right arm */
    var rightArmFrame = 0
    /** Frame of wings */
    var wingsFrame = 0
    /** Delta y */
    var deltaY = 0f
    /** Whether player looking right */
    var facingRight = true
    /** Color of player skin and clothes */
    var color = Color(1f, 1f, 1f, 1f)
    /** Whether player can be naked */
    var canBeNaked = false
    /** Whether player has chat indicator */
    var chatIndicator = false
    /** Whether player has busy indicator */
    var busyIndicator = false

    /**
     * Horizontal body shift for the current leg frame. Only frames 14, 15 and 17 move it; every
     * other frame gives 0.
     */
    val bodyX: Float
        get() {
            return when (legFrame) {
                13 -> 0f
                14 -> -1f
                15 -> -2f
                16 -> 0f
                17 -> +1f
                18 -> 0f
                19 -> 0f
                20 -> 0f
                else -> 0f
            }
        }

    /**
     * Vertical body position for the current leg frame. It is 16 by default and 15 to 18 for the
     * listed frames; for example, frame 15 gives 18. Frames outside 0..20 fall back to 16.
     */
    val bodyY: Float
        get() {
            return when (legFrame) {
                0 -> 16f
                1 -> 16f
                2 -> 15f
                3 -> 15f
                4 -> 16f
                5 -> 17f
                6 -> 16f
                7 -> 16f
                8 -> 15f
                9 -> 15f
                10 -> 16f
                11 -> 17f
                12 -> 16f
                13 -> 15f
                14 -> 16f
                15 -> 18f
                16 -> 16f
                17 -> 15f
                18 -> 15f
                19 -> 16f
                20 -> 16f
                else -> 16f
            }
        }
}
