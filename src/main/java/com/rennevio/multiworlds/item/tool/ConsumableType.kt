/*
 * Accepts a consumable's use only for the player held by PlayerProvider and within 8 cells of the
 * target, returning an empty Runnable, or null if either check fails.
 */
package com.rennevio.multiworlds.item.tool

import com.badlogic.gdx.math.GridPoint2
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.item.ItemType
import com.rennevio.multiworlds.util.provider.PlayerProvider

class ConsumableType(id: Short, name: String) : ItemType(id, name) {

    override fun onUse(world: World, player: Player, pos: GridPoint2, firstTime: Boolean): Runnable? {
        if (player != PlayerProvider.get()) return null

        val distance = player.getDistanceToBlock(pos)
        // The limit is 8 cells of 16 units each, which is 128 units.
        if (distance > 8.0f * 16.0f) return null

        return Runnable { }
    }
}
