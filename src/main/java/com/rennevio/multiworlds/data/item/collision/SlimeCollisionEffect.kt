/*
 * Makes slime blocks bounce the player. The first slime contact in a tick reflects and damps the
 * PhysicsComp velocity, on the x axis when the player is beside the block and on the y axis
 * otherwise. Contact from above while moving vertically switches the player to SlimePlayerState.
 * It always returns false.
 */
package com.rennevio.multiworlds.data.item.collision

import com.badlogic.gdx.math.GridPoint2
import com.badlogic.gdx.math.Vector2
import com.rennevio.multiworlds.ecs.component.physics.PhysicsComp
import com.rennevio.multiworlds.entity.player.PhysicsStateComp
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.entity.player.state.SlimePlayerState
import com.rennevio.multiworlds.util.event.Events
import kotlin.math.abs

object SlimeCollisionEffect: BlockCollisionEffect() {
    override fun collisionCheck(
        events: Events,
        entity: Player,
        blockPos: GridPoint2,
        pos: Vector2,
        scale: Vector2,
        vel: Vector2
    ): Boolean {
        entity.get<PhysicsStateComp>()?.let { physicsState ->
            // slimeBounce lasts until the end of the tick, so the bounce applies once per tick.
            if (!physicsState.slimeBounce) {
                // Handle slime physics.
                entity.get<PhysicsComp>()?.let { physicsComp ->
                    physicsComp.velocity?.let { velocity ->
                        if (pos.x + scale.x <= blockPos.x * 16f || pos.x >= blockPos.x * 16f + 16f) { // left or right of player
                            // A side hit reverses 80% of the speed: vel.x = 5 gives -4, while
                            // vel.x = 3 gives -2.4, which is under 3 and stops the player.
                            velocity.x = vel.x * -0.8f
                            if (abs(velocity.x) < 3f) {
                                velocity.x = 0f
                            }
                        } else {
                            entity.get<PhysicsStateComp>()?.isJumping = false

                            // A falling hit (negative vel.y) rebounds at 70% and an upward hit at
                            // 50%; vel.y = -10 gives 7, and any result smaller than 1 in size is
                            // zeroed.
                            if (vel.y < 0) {
                                velocity.y = vel.y * -0.7f
                            } else {
                                velocity.y = vel.y * -0.5f
                            }

                            if (abs(velocity.y) < 1) {
                                velocity.y = 0f
                            }
                        }
                        physicsState.slimeBounce = true
                    }
                }
            }
        }

        // The state switch sits outside the once-per-tick guard, so it is checked on every
        // contact, but it never replaces a state that is already SlimePlayerState.
        if (vel.y != 0f && pos.y >= blockPos.y * 16f + 16f &&
            entity.state !is SlimePlayerState
        ) {
            entity.state = SlimePlayerState()
        }

        return false
    }
}
