/*
 * Drains the player's health when the block at blockPos reports a collision through its own
 * checkCollision, found via the world's Foreground layer from WorldProvider. The effect always
 * returns false, so it never reports a collision itself and leaves blocking to the block's check.
 */
package com.rennevio.multiworlds.data.item.collision

import com.badlogic.gdx.math.GridPoint2
import com.badlogic.gdx.math.Vector2
import com.rennevio.multiworlds.ecs.component.player.HealthComp
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.provider.WorldProvider
import com.rennevio.multiworlds.world.layer.Foreground

object DeathCollisionEffect : BlockCollisionEffect() {
    override fun collisionCheck(events: Events, entity: Player, blockPos: GridPoint2, pos: Vector2, scale: Vector2, vel: Vector2): Boolean {
        val world = WorldProvider.get()
        val foreground: Foreground = world.resources[Foreground::class.java] as Foreground
        val block = foreground.getBlock(blockPos)
        if (block.checkCollision(entity, blockPos, pos, scale, vel)) {
            HealthComp.drainHealth(events, entity)
        }

        return false
    }
}
