/*
 * Bounces the player sideways off a Spring that is fixed to a neighbouring block. It first
 * requires a PhysicsComp, a Spring at blockPos and a PhysicsStateComp, and then vertical overlap
 * with the cell. The spring's placement picks the supporting neighbour, and a push happens only if
 * the player, shifted toward that neighbour, also collides with it and is within reach of the
 * spring face. A push sets horizontal speed 11 away from the neighbour with an upward speed of at
 * least 4, resets the jump state and plays the sound once per tick. It always returns false.
 */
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

object SidewaysSpringCollisionEffect: BlockCollisionEffect() {
    override fun collisionCheck(
        events: Events,
        entity: Player,
        blockPos: GridPoint2,
        pos: Vector2,
        scale: Vector2,
        vel: Vector2
    ): Boolean {
        val physicsComp =
            entity.get<PhysicsComp>() ?: return false
        val velocity = physicsComp.velocity
        val newX = pos.x + vel.x
        val world = WorldProvider.get()
        val fg = world.resource<Foreground>()
        val collidedBlock = fg.getBlock(blockPos)

        if (collidedBlock !is Spring) {
            return false
        }

        val state = entity.get<PhysicsStateComp>() ?: return false

        // For blockPos.y = 4 the cell spans 64 to 80, so the player needs pos.y of at most 79 and
        // a top edge of at least 65; grazing within one unit of either edge is ignored.
        val overTheSpring = pos.y > blockPos.y * 16f + 15f
        if (overTheSpring) {
            return false
        }

        val underTheSpring = pos.y + scale.y < blockPos.y * 16f + 1f
        if (underTheSpring) {
            return false
        }

        // Placement 1 checks the block to the left (x - 1) as the support; any other placement
        // value checks the block to the right.
        if (collidedBlock.placement == 1.toByte()) {
            // check the block the spring is attached to
            val dir = -1
            val attachedPos = blockPos.cpy().add(dir, 0)
            val attachedBlock = fg.getBlock(attachedPos)
            val newpos = pos.cpy().add(-12f, 0f)
            // With blockPos.x = 5 the cell starts at 80, so the push fires when the next x (pos.x
            // + vel.x) is at most 92.
            if (!attachedBlock.checkCollision(entity, attachedPos, newpos, scale, vel)) {
                return false
            } else if (newX <= blockPos.x * 16f + 12f) {
                // bounce off the spring
                velocity.x = 11f
                if (velocity.y < 4f) {
                    // give a minimum upward boost
                    velocity.y = 4f
                }
            } else {
                return false
            }
        } else {
            val dir = 1
            val attachedPos = blockPos.cpy().add(dir, 0)
            val attachedBlock = fg.getBlock(attachedPos)
            val newpos = pos.cpy().add(11f, 0f)
            if (!attachedBlock.checkCollision(entity, attachedPos, newpos, scale, vel)) {
                return false
            } else if (newX + scale.x >= blockPos.x * 16f + 4f) {
                // bounce off the spring
                velocity.x = -11f
                if (velocity.y < 4f) {
                    // give a minimum upward boost
                    velocity.y = 4f
                }
            } else {
                return false
            }
        }

        // isJumping follows the current jump press, and airJumps is cleared to 0.
        state.isJumping = state.lastPressJump
        state.airJumps = 0

        // springJump lasts until the end of the tick, so the sound and play() run once per tick.
        if (!state.springJump) {
            val assets = world.resource<Assets>()
            val jumpSound = assets.getSound("spring")
            playSoundAt(world, jumpSound, pos.x, pos.y, 0.4f)
            state.springJump = true
            collidedBlock.play()
        }

        return false
    }
}
