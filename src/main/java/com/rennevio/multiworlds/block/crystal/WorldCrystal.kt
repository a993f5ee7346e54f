/*
 * Crystal that names a world and claims it in the LockLayer. It claims only if the world is not
 * claimed yet, and it releases the claim when destroyed only if it was the crystal that held it.
 */
package com.rennevio.multiworlds.block.crystal

import com.badlogic.gdx.math.GridPoint2
import com.rennevio.multiworlds.block.BlockType
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.provider.WorldProvider
import com.rennevio.multiworlds.world.layer.LockLayer

class WorldCrystal(type: BlockType) : BaseCrystal(type)
{
    var worldName = ""

    override fun read(message: Message, pos: GridPoint2)
    {
        super.read(message, pos)
        // The world name follows the base owner, admin and flag fields in the message.
        worldName = message.readString()
    }

    override fun onCreate(pos: GridPoint2)
    {
        super.onCreate(pos)
        val world = WorldProvider.get()
        val lockLayer = world.resource<LockLayer>()
        if (!lockLayer.isWorldClaimed())
        {
            // Only the first world crystal placed in an unclaimed world becomes the registered
            // claim.
            lockLayer.setWorldCrystal(pos.x, pos.y)
        }
    }

    override fun onDestroy(pos: GridPoint2)
    {
        super.onDestroy(pos)
        val world = WorldProvider.get()
        val lockLayer = world.resource<LockLayer>()
        // A second world crystal being destroyed leaves the current claim in place.
        if (pos == lockLayer.worldCrystal)
        {
            lockLayer.resetWorldCrystal()
        }
    }
}
