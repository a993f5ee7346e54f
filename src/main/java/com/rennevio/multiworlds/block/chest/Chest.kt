/*
 * Chest block that a player can use by hand.
 */
package com.rennevio.multiworlds.block.chest

import com.badlogic.gdx.math.GridPoint2
import com.rennevio.multiworlds.block.InteractableBlock
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.entity.player.Player

class Chest(type: ChestType) : InteractableBlock(type)
{
    override val canUse: Boolean = true

    override fun onHandUse(world: World, player: Player, pos: GridPoint2, firstTime: Boolean): Runnable?
    {
        // Only the first call of a use opens the loading-screen access for this cell, and later
        // calls return null.
        if (!firstTime)
        {
            return null
        }
        return openLoadingScreenAccess(player, pos.x, pos.y)
    }
}
