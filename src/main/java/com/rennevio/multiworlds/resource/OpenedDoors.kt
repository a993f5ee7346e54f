package com.rennevio.multiworlds.resource

import com.rennevio.multiworlds.block.sidewaysdoor.SidewaysDoor
import com.rennevio.multiworlds.ecs.resource.Resource
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.provider.WorldProvider
import com.rennevio.multiworlds.world.layer.Foreground

/**
 * Doors are keyed by x + y * width. For example, width 100 and (3, 2) give 203. x must lie in [0,
 * width) for keys to decode back uniquely.
 */
class OpenedDoors(private val width: Int, private val height: Int): Resource {
    private val doorList: MutableSet<Int> = HashSet()

    // Adds a door to doorList
    fun addDoor(x: Int, y: Int) {
        doorList.add(x + y * width)
    }

    // Returns true if this door is in doorList
    fun isOpen(x: Int, y: Int): Boolean {
        return doorList.contains(x + y * width)
    }

    // Removes a door from doorList
    fun removeDoor(x: Int, y: Int) {
        this.doorList.remove(x + y * width)
    }

    // Closes every door in doorList
    fun closeAll() {
        val world = WorldProvider.get()
        val foreground = world.resources[Foreground::class.java] as Foreground
        val assets = world.resources[Assets::class.java] as Assets
        for (i in doorList) {
            // Inverse of x + y * width. With width 100, 203 gives x 3 and y 2.
            val x = i % width
            val y = i / width
            val tileData = foreground.getBlock(x, y)
            if (tileData is SidewaysDoor) {
                tileData.setOpen(assets, foreground, x, y, false, false)
            }
        }
    }

    // Opens every door in doorList that can open
    fun openAll() {
        val world = WorldProvider.get()
        val foreground = world.resources[Foreground::class.java] as Foreground
        val assets = world.resources[Assets::class.java] as Assets
        // Iterates a copy because entries are removed inside the loop. Removing from the set
        // during its own iteration would throw ConcurrentModificationException.
        for (i in HashSet(doorList)) {
            val x = i % width
            val y = i / width
            val tileData = foreground.getBlock(x, y)
            if (tileData is SidewaysDoor) {
                // Doors that can't open are dropped from the list
                if (!tileData.canOpen(foreground, x, y)) {
                    this.doorList.remove(i)
                    continue
                }
                tileData.setOpen(assets, foreground, x, y, true, false)
            }
        }
    }
}
