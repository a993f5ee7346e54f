/*
 * Restores the default player state on contact and leaves movement alone. When the player is
 * moving vertically, is at or above the top of the block cell, and the foreground block there
 * reports a collision, the state becomes DefaultPlayerState. It always returns false.
 */
package com.rennevio.multiworlds.data.item.collision

import com.badlogic.gdx.math.GridPoint2
import com.badlogic.gdx.math.Vector2
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.entity.player.state.DefaultPlayerState
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.provider.WorldProvider
import com.rennevio.multiworlds.world.layer.Foreground

object NoCollisionEffect: BlockCollisionEffect() {
    override fun collisionCheck(
        events: Events,
        entity: Player,
        blockPos: GridPoint2,
        pos: Vector2,
        scale: Vector2,
        vel: Vector2
    ): Boolean {
        // Cells are 16 units tall, so for blockPos.y = 3 the top edge is 64 and pos.y must be at
        // least 64.
        if (vel.y != 0f && pos.y >= blockPos.y * 16f + 16f &&
            entity.state !is DefaultPlayerState
        ) {
            val world = WorldProvider.get()
            val fg = world.resource<Foreground>()
            val collidedBlock = fg.getBlock(blockPos)
            if (collidedBlock.checkCollision(entity, blockPos, pos, scale, vel)) {
                entity.state = DefaultPlayerState()
            }
        }

        return false
    }
}
