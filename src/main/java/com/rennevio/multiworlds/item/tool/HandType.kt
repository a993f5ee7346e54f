/*
 * Forwards a bare-hand use to the block under the cursor, choosing the foreground block when one
 * is there and the background block otherwise. Uses farther than 64 units between centers return
 * null; otherwise the block's own onHandUse supplies the result.
 */
package com.rennevio.multiworlds.item.tool

import com.badlogic.gdx.math.GridPoint2
import com.badlogic.gdx.math.Vector2
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.item.ItemType
import com.rennevio.multiworlds.world.layer.Background
import com.rennevio.multiworlds.world.layer.Foreground

class HandType(id: Short, name: String) : ItemType(id, name) {

    override fun onUse(world: World, player: Player, pos: GridPoint2, firstTime: Boolean): Runnable? {
        val background = world.resource<Background>()
        val foreground = world.resource<Foreground>()
        val playerCenter = player.center
        // Cells are 16 units wide, so the center is offset by 8: pos (2, 3) gives (40, 56).
        val blockCenter = Vector2(pos.x * 16.0f + 8.0f, pos.y * 16.0f + 8.0f)

        val distance = playerCenter.sub(blockCenter).len()
        if (distance > 64.0f) return null

        val foregroundBlock = !foreground.isEmpty(pos)
        val layer = if (foregroundBlock) foreground else background
        // Multi-cell blocks are looked up by their origin, so every cell of one block reaches the
        // same onHandUse.
        val origin = layer.getOrigin(pos)

        return layer.getBlock(origin).onHandUse(world, player, origin, firstTime)
    }

}
