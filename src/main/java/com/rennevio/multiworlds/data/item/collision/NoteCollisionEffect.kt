/*
 * Turns a collision with a note block into a knockback. The touched side is found by comparing the
 * player's box with the 16-unit block cell, and the PhysicsComp velocity (not the vel argument) is
 * overwritten to push away from the block. When the block is a RestBlock, it also sends a
 * PlayNoteEvent and calls bounce on the same axis. The four side tests are independent, so a
 * corner contact can set both axes. A player without PhysicsComp is left untouched, and the result
 * is always false.
 */
package com.rennevio.multiworlds.data.item.collision

import com.badlogic.gdx.math.GridPoint2
import com.badlogic.gdx.math.Vector2
import com.rennevio.multiworlds.block.music.RestBlock
import com.rennevio.multiworlds.ecs.component.physics.PhysicsComp
import com.rennevio.multiworlds.entity.player.PhysicsStateComp
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.event.block.PlayNoteEvent
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.provider.WorldProvider
import com.rennevio.multiworlds.world.layer.Foreground

object NoteCollisionEffect: BlockCollisionEffect() {
    override fun collisionCheck(
        events: Events,
        entity: Player,
        blockPos: GridPoint2,
        pos: Vector2,
        scale: Vector2,
        vel: Vector2
    ): Boolean {
        val physics = entity.get<PhysicsComp>()
        if (physics != null) {
            val velocity = physics.velocity
            val world = WorldProvider.get()
            val fg = world.resource<Foreground>()
            val collidedBlock = fg.getBlock(blockPos)

            // right of player
            if (pos.x + scale.x <= blockPos.x * 16f) {
                velocity.x = -5f
                if (collidedBlock is RestBlock) {
                    events.send(PlayNoteEvent(blockPos.x, blockPos.y, collidedBlock.id, 1, 0))
                    collidedBlock.bounce(3f, 0f)
                }
            }

            // left of player
            if (pos.x >= blockPos.x * 16f + 16f) {
                velocity.x = 5f
                if (collidedBlock is RestBlock) {
                    events.send(PlayNoteEvent(blockPos.x, blockPos.y, collidedBlock.id, -1, 0))
                    collidedBlock.bounce(-3f, 0f)
                }
            }

            // above player
            if (pos.y + scale.y <= blockPos.y * 16f) {
                velocity.y = -3f
                if (collidedBlock is RestBlock) {
                    events.send(PlayNoteEvent(blockPos.x, blockPos.y, collidedBlock.id, 0, 1))
                    collidedBlock.bounce(0f, 3f)
                }
            }

            // below player
            if (pos.y >= blockPos.y * 16f + 16f) {
                // Landing on top launches the player upward at 6, or at 11 if jump was pressed,
                // which also marks the player as jumping; airJumps is reset to 0 either way.
                velocity.y = 6f
                entity.get<PhysicsStateComp>()?.let { physicsStateComp ->
                    if (physicsStateComp.lastPressJump) {
                        velocity.y = 11f
                        physicsStateComp.isJumping = true
                    } else {
                        physicsStateComp.isJumping = false
                    }

                    physicsStateComp.airJumps = 0
                }

                if (collidedBlock is RestBlock) {
                    events.send(PlayNoteEvent(blockPos.x, blockPos.y, collidedBlock.id, 0, -1))
                    collidedBlock.bounce(0f, -3f)
                }

                return false
            }
        }

        return false
    }
}
