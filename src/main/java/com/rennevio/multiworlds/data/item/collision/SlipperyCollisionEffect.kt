/*
 * Switches the player to SlipperyPlayerState when it is moving vertically at or above the top of
 * the 16-unit block cell; it never changes velocity and always returns false.
 */
package com.rennevio.multiworlds.data.item.collision

import com.badlogic.gdx.math.GridPoint2
import com.badlogic.gdx.math.Vector2
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.entity.player.state.SlipperyPlayerState
import com.rennevio.multiworlds.util.event.Events

object SlipperyCollisionEffect: BlockCollisionEffect() {
    override fun collisionCheck(
        events: Events,
        entity: Player,
        blockPos: GridPoint2,
        pos: Vector2,
        scale: Vector2,
        vel: Vector2
    ): Boolean {
        // The current state is not checked, so each qualifying call assigns a new
        // SlipperyPlayerState.
        if (vel.y != 0f && pos.y >= blockPos.y * 16f + 16f) {
            entity.state = SlipperyPlayerState()
        }

        return false
    }
}
