/*
 * Handles contact with a fire block. If the player has a PhysicsComp, its velocity is replaced
 * with a fixed knockback away from the side touched. The player then takes 10 damage unless a
 * PlayerDamageComp is present. The method always returns true, so the contact also counts as a
 * collision.
 */
package com.rennevio.multiworlds.data.item.collision

import com.badlogic.gdx.math.GridPoint2
import com.badlogic.gdx.math.Vector2
import com.rennevio.multiworlds.ecs.component.physics.PhysicsComp
import com.rennevio.multiworlds.ecs.component.player.HealthComp
import com.rennevio.multiworlds.entity.player.PhysicsStateComp
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.entity.player.PlayerDamageComp
import com.rennevio.multiworlds.event.health.BlockDamage
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.provider.WorldProvider
import com.rennevio.multiworlds.world.layer.Foreground

object FireCollisionEffect : BlockCollisionEffect() {
    override fun collisionCheck(events: Events, entity: Player, blockPos: GridPoint2, pos: Vector2, scale: Vector2, vel: Vector2): Boolean {
        entity.components.filterIsInstance<PhysicsComp>().firstOrNull()?.let {
            // Collision from top or bottom
            if (vel.y != 0.0f) {
                // Nonzero vertical velocity is read as a hit on the top or bottom face. The
                // jumping flag is cleared only when a PhysicsStateComp exists.
                entity.components.filterIsInstance<PhysicsStateComp>().firstOrNull()?.isJumping = false

                // Above
                if (pos.y >= blockPos.y * 16f + 16f) {
                    // x becomes 7 when moving right, else -5, so an x velocity of 0 or -3 both
                    // give -5; y becomes 6.
                    it.velocity = Vector2(if (it.velocity.x > 0.0f) 7.0f else -5.0f, 6.0f)
                }

                // Below
                if (pos.y + scale.y <= blockPos.y * 16f) {
                    it.velocity = Vector2(if (it.velocity.x > 0.0f) 7.0f else -5.0f, -5.0f)
                }
            }
            // Collision from side
            else {
                 // Right side
                if (pos.x >= blockPos.x * 16f + 16f) {
                    // Side hits keep only the sign of vertical motion: a y velocity of 2 gives 5,
                    // while 0 or below gives -5. If neither position test holds, the velocity
                    // stays as it was.
                    it.velocity = Vector2(7.0f, if (it.velocity.y > 0.0f) 5.0f else -5.0f)
                }

                // Left side
                if (pos.x + scale.x <= blockPos.x * 16f) {
                    it.velocity = Vector2(-7.0f, if (it.velocity.y > 0.0f) 5.0f else -5.0f)
                }
            }
        }

        val world = WorldProvider.get()
        val foreground: Foreground = world.resources[Foreground::class.java] as Foreground
        val block = foreground.getBlock(blockPos)
        // Damage applies only to entities with a HealthComp and no PlayerDamageComp, and is tagged
        // as BlockDamage with the block's id.
        if (entity.components.map { it is HealthComp }.contains(true)) {
            if (!entity.components.map { it is PlayerDamageComp }.contains(true)) {
                HealthComp.damage(events, entity, 10, BlockDamage(block.id))
            }
        }

        return true
    }
}
