/*
 * Block type for world crystals: placement needs the player to be allowed to claim the world, and
 * each placement builds a new WorldCrystal.
 */
package com.rennevio.multiworlds.block.crystal

import com.rennevio.multiworlds.block.Block
import com.rennevio.multiworlds.block.BlockType
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.world.layer.LockLayer

class WorldCrystalType(id: Short, name: String) : BlockType(id, name)
{
    override fun canPlace(world: World, player: Player, x: Int, y: Int, placement: Byte): Boolean
    {
        val lockLayer = world.resource<LockLayer>()
        // The claim check runs before the generic placement rules and rejects placement outright
        // when it fails.
        if (!lockLayer.canClaimWorld(player))
        {
            return false
        }
        return super.canPlace(world, player, x, y, placement)
    }

    override fun createBlock(): Block
    {
        return WorldCrystal(this)
    }
}
