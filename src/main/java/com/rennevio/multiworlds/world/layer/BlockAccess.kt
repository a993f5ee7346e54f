/*
 * Checks whether a player may change every cell that a block shape covers when it is placed at a
 * given block. Players of rank 1 or higher pass at once. Otherwise, each non-empty shape cell is
 * checked on its own, and a cell locked by a crystal follows that crystal's access rule. An
 * unlocked cell follows the world crystal if the world is claimed, and is open if not.
 */
package com.rennevio.multiworlds.world.layer

import com.rennevio.multiworlds.block.crystal.Crystal
import com.rennevio.multiworlds.block.crystal.WorldCrystal
import com.rennevio.multiworlds.data.item.shape.BlockShape
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.entity.player.Player

fun hasBlockAccess(world: World, player: Player, blockX: Int, blockY: Int, shape: BlockShape): Boolean {
    if (player.rank >= 1) {
        return true
    }

    for (i in 0 until shape.width) {
        for (j in 0 until shape.height) {
            if (shape[i, j] != BlockShape.Block.EMPTY) {
                // The shape origin is subtracted so that it lands on the anchor: anchor (10,5)
                // with origin (1,0) maps shape cell (0,0) to block (9,5).
                val bx = blockX + i - shape.originX
                val by = blockY + j - shape.originY

                if (!world.hasBlockAccess(player, bx, by)) {
                    return false
                }
            }
        }
    }

    return true
}

private fun World.hasBlockAccess(player: Player, blockX: Int, blockY: Int): Boolean {
    if (player.rank >= 1) {
        return true
    }

    // The lock holds the origin of the owning crystal, so the Foreground block at that position
    // must be a Crystal.
    val lock = (resources[LockLayer::class.java] as LockLayer).getLock(blockX, blockY)

    if (lock != null) {
        val block = (resources[Foreground::class.java] as Foreground).getBlock(lock)

        return (block as Crystal).hasAccess(player)
    }

    val worldCrystal = (resources[LockLayer::class.java] as LockLayer).worldCrystal

    if (worldCrystal != null) {
        val block = (resources[Foreground::class.java] as Foreground).getBlock(worldCrystal)

        return (block as WorldCrystal).hasAccess(player)
    }

    return true
}
