/*
 * Maps an effect name from block data to one of the singleton effects. Each effect's
 * collisionCheck reacts to a player touching the block at blockPos and returns whether the contact
 * counts as a collision.
 */
package com.rennevio.multiworlds.data.item.collision

import com.badlogic.gdx.math.GridPoint2
import com.badlogic.gdx.math.Vector2
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.util.event.Events

sealed class BlockCollisionEffect {
    companion object {
        /**
         * Matching is exact and case-sensitive; unknown names give NoCollisionEffect.
         */
        fun fromString(type: String): BlockCollisionEffect {
            return when (type) {
                "slippery" -> SlipperyCollisionEffect
                "spring" -> SpringCollisionEffect
                "fire" -> FireCollisionEffect
                "note" -> NoteCollisionEffect
                "death" -> DeathCollisionEffect
                "slime" -> SlimeCollisionEffect
                "sideways spring" -> SidewaysSpringCollisionEffect
                else -> NoCollisionEffect
            }
        }
    }

    abstract fun collisionCheck(events: Events, entity: Player, blockPos: GridPoint2, pos: Vector2, scale: Vector2, vel: Vector2): Boolean
}
