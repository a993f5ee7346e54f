/*
 * Keeps a set of grid cells locked to this crystal's position in the world's LockLayer. A network
 * read or a region interaction first releases the current locks, then changes the set, then locks
 * every cell again to the crystal's origin. The region-change events carry the new cell count.
 * Creating the crystal registers it and locks its area. Destroying it releases the locks and
 * unregisters it, but keeps the set.
 */
package com.rennevio.multiworlds.block.crystal

import com.badlogic.gdx.math.GridPoint2
import com.rennevio.multiworlds.constants.BlockInteractionID
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.event.CrystalRegionChangeEvent
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.provider.WorldProvider
import com.rennevio.multiworlds.world.layer.LockLayer
import java.util.TreeSet

class Crystal(type: CrystalType) : BaseCrystal(type)
{
    /**
     * The comparator orders cells by descending x, then descending y. Equality is by coordinates,
     * so duplicate cells collapse and remove works on a fresh GridPoint2. Example: (3,0) sorts
     * before (1,2).
     */
    val area: MutableSet<GridPoint2> = TreeSet<GridPoint2>(Comparator { o1, o2 ->
        when
        {
            o1.x != o2.x -> if (o1.x < o2.x) 1 else -1
            o1.y != o2.y -> if (o1.y < o2.y) 1 else -1
            else -> 0
        }
    })

    override fun read(message: Message, pos: GridPoint2)
    {
        super.read(message, pos)
        // Locks must be released while the old cells are still in the set. Clearing the set first
        // would leave those locks behind.
        removeArea()
        area.clear()
        // Each cell follows as a pair of shorts, x then y.
        val blocksInArea = message.readShort().toInt()
        for (i in 0 until blocksInArea)
        {
            val x = message.readShort().toInt()
            val y = message.readShort().toInt()
            area.add(GridPoint2(x, y))
        }
        // Every cell is locked to this crystal's own position.
        addArea(pos)
    }

    override fun onInteraction(events: Events, player: Player?, pos: GridPoint2, type: BlockInteractionID, message: Message)
    {
        if (type == BlockInteractionID.BI_ADD_CRYSTAL_REGION)
        {
            val amountAdded = message.readShort()
            removeArea()
            for (i in 0 until amountAdded)
            {
                val x = message.readShort().toInt()
                val y = message.readShort().toInt()
                area.add(GridPoint2(x, y))
            }
            addArea(pos)
            // The event is sent after relocking, with the size of the area after the change.
            events.send(CrystalRegionChangeEvent(area.size, this))
        }
        if (type == BlockInteractionID.BI_REMOVE_CRYSTAL_REGION)
        {
            val amountRemoved = message.readShort()
            removeArea()
            for (i in 0 until amountRemoved)
            {
                val x = message.readShort().toInt()
                val y = message.readShort().toInt()
                area.remove(GridPoint2(x, y))
            }
            addArea(pos)
            events.send(CrystalRegionChangeEvent(area.size, this))
        }
        // The base handler runs for every interaction type, including the two handled above.
        super.onInteraction(events, player, pos, type, message)
    }

    override fun onCreate(pos: GridPoint2)
    {
        super.onCreate(pos)
        val world = WorldProvider.get()
        val lockLayer = world.resource<LockLayer>()
        // Registers the crystal position in the lock layer before its area is locked.
        lockLayer.addCrystal(pos.x, pos.y)
        // Relocks the area, which onDestroy released, when an undo places this crystal again.
        addArea(pos)
    }

    override fun onDestroy(pos: GridPoint2)
    {
        super.onDestroy(pos)
        // Cell locks are released before the crystal itself is unregistered.
        removeArea()
        val world = WorldProvider.get()
        val lockLayer = world.resource<LockLayer>()
        lockLayer.removeCrystal(pos.x, pos.y)
    }

    private fun addArea(origin: GridPoint2)
    {
        val world = WorldProvider.get()
        val lockLayer = world.resource<LockLayer>()
        for (pos in area)
        {
            // Each cell records the coordinates of the crystal that owns it.
            lockLayer.setLock(pos.x, pos.y, origin.x, origin.y)
        }
    }

    private fun removeArea()
    {
        val world = WorldProvider.get()
        val lockLayer = world.resource<LockLayer>()
        for (pos in area)
        {
            // Only the locks are reset here; the set stays intact so the area can be locked again
            // later.
            lockLayer.resetLock(pos.x, pos.y)
        }
    }
}
