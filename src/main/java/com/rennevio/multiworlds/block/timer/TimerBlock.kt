/*
 * A block that alternates between solid and passable on a clock measured from start. While it is
 * open, collision checks report no hit, so the player passes through.
 */
package com.rennevio.multiworlds.block.timer

import com.badlogic.gdx.math.GridPoint2
import com.badlogic.gdx.math.Vector2
import com.rennevio.multiworlds.block.InteractableBlock
import com.rennevio.multiworlds.entity.player.Player

class TimerBlock(private val timerType: TimerBlockType) : InteractableBlock(timerType) {
    fun isOpen(): Boolean {
        // Time is cut into cycles of 2*frames frame lengths. Odd-type blocks are open in the first
        // half and others in the second, so the two kinds swap. With frames=4, step 2 opens odd
        // blocks and step 5 opens the others.
        return if (timerType.isOdd) ((System.currentTimeMillis() - start) / type.frameLength).toInt() % (2 * type.frames) < type.frames
        else ((System.currentTimeMillis() - start) / type.frameLength).toInt() % (2 * type.frames) >= type.frames
    }

    override fun checkCollision(
        player: Player,
        blockPos: GridPoint2,
        pos: Vector2,
        scale: Vector2,
        vel: Vector2,
    ): Boolean {
        return if (isOpen()) false else super.checkCollision(player, blockPos, pos, scale, vel)
    }

}
