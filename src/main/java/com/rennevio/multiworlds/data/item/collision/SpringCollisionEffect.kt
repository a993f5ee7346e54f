package com.rennevio.multiworlds.data.item.collision

import com.badlogic.gdx.math.GridPoint2
import com.badlogic.gdx.math.Vector2
import com.rennevio.multiworlds.block.spring.Spring
import com.rennevio.multiworlds.ecs.component.physics.PhysicsComp
import com.rennevio.multiworlds.ecs.system.playSoundAt
import com.rennevio.multiworlds.entity.player.PhysicsStateComp
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.provider.WorldProvider
import com.rennevio.multiworlds.world.layer.Foreground

/**
 * Applies a spring bounce when an entity falls onto the spring's top edge. It never blocks
 * movement; it only changes velocity.
 */
object SpringCollisionEffect : BlockCollisionEffect() {
    override fun collisionCheck(events: Events,
                                entity: Player,
                                blockPos: GridPoint2,
                                pos: Vector2,
                                scale: Vector2,
                                vel: Vector2): Boolean {
        val physicsComp = entity.components.filterIsInstance<PhysicsComp>().firstOrNull() ?: return false
        val velocity = physicsComp.velocity

        // Fires only when the entity, sunk into the spring, starts on or above the block's bottom
        // edge and would drop below it this step. For example, at blockPos.y 3 the bottom is at
        // 48, so pos.y 50 with vel.y -4 reaches 46 and triggers.
        if (pos.y + vel.y < blockPos.y * 16f && pos.y >= blockPos.y * 16f) {
            // Only bounce when the block under the spring stops the entity
            val world = WorldProvider.get()
            val layer = world.resources.get(Foreground::class.java) as Foreground

            val underPos = blockPos.cpy().add(0, -1)
            val underBlock = layer.getBlock(underPos)
            if (!underBlock.checkCollision(entity, underPos, pos, scale, vel)) {
                return false
            }

            velocity.y = 8f
            val physicsStateComp = entity.components.filterIsInstance<PhysicsStateComp>().firstOrNull()
                    ?: return false
            if (physicsStateComp.lastPressJump) {
                // Holding jump on contact gives the higher launch of 13.4 instead of 8.
                velocity.y = 13.4f
                physicsStateComp.isJumping = true
            } else {
                physicsStateComp.isJumping = false
            }

            // Landing on a spring restores every air jump.
            physicsStateComp.airJumps = 0
            val block = layer.getBlock(blockPos)
            // Sound and animation play only while springJump is false. It is set here, so repeat
            // contacts in the same tick stay silent.
            if (block is Spring && !physicsStateComp.springJump) {
                val assets = world.resources.get(Assets::class.java) as Assets
                val sound = assets.getSound("spring")
                playSoundAt(world, sound, pos.x, pos.y, 0.4f)
                physicsStateComp.springJump = true
                block.play()
            }

        }
        // Always false, so the spring never stops the entity by itself.
        return false
    }
}
