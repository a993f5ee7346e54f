/*
 * Stores, for each block cell, the origin of the crystal that locks it. It also tracks the set of
 * placed crystal origins and the optional world crystal position. Cells are stored row-major at
 * index x + y * width. resize wipes all of this state, so locks and crystals must be set up again
 * after it. canClaimWorld reads the Foreground of the world that WorldProvider currently returns.
 */
package com.rennevio.multiworlds.world.layer

import com.badlogic.gdx.math.GridPoint2
import com.rennevio.multiworlds.block.crystal.Crystal
import com.rennevio.multiworlds.ecs.resource.Resource
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.util.provider.WorldProvider
import java.util.TreeSet

class LockLayer(width: Int, height: Int) : Resource {
    var width: Int = 0
        private set
    var height: Int = 0
        private set

    private lateinit var lock: Array<GridPoint2?>
    private var crystalOrigins: MutableSet<GridPoint2>? = null
    var worldCrystal: GridPoint2? = null

    init {
        resize(width, height)
    }

    fun resize(width: Int, height: Int) {
        this.width = width
        this.height = height

        this.lock = arrayOfNulls(this.width * this.height)
        for (i in 0 until this.width * this.height) {
            lock[i] = null
        }
        // Resizing also unclaims the world, because the old crystal position may no longer be
        // valid.
        worldCrystal = null

        // Ordered by descending x, then descending y
        this.crystalOrigins = TreeSet { o1, o2 ->
            if (o1.x != o2.x) {
                if (o1.x < o2.x) 1 else -1
            } else {
                if (o1.y == o2.y) 0 else if (o1.y < o2.y) 1 else -1
            }
        }
    }

    fun isInside(x: Int, y: Int): Boolean {
        return x in 0..width - 1 &&
                y in 0..height - 1
    }

    fun isLocked(x: Int, y: Int): Boolean {
        if (!isInside(x, y)) {
            return false
        }

        return lock[x + y * width] != null
    }

    fun getLock(x: Int, y: Int): GridPoint2? {
        if (!isInside(x, y)) {
            return null
        }

        val l = lock[x + y * width]

        // Hands out a copy, so callers cannot change the stored lock point.
        return l?.let { GridPoint2(l) }
    }

    fun isWorldClaimed(): Boolean {
        return worldCrystal != null
    }

    fun canClaimWorld(player: Player): Boolean {
        val foreground = WorldProvider.get().resources[Foreground::class.java] as Foreground

        // A single crystal owned by another player blocks the claim. With no crystals, the result
        // depends only on whether the world is already claimed.
        for (tile in crystalOrigins!!) {
            val block = foreground.getBlock(tile)

            if ((block as Crystal).owner != player.id)
                return false
        }

        return !isWorldClaimed()
    }

    fun resetLock(x: Int, y: Int) {
        // Unlike getLock, this does no isInside check, so the coordinates must already be in
        // range.
        lock[x + y * width] = null
    }

    fun setLock(x: Int, y: Int, lockX: Int, lockY: Int) {
        val lockPos = GridPoint2()
        lockPos.x = lockX
        lockPos.y = lockY
        lock[x + y * width] = lockPos
    }

    fun resetWorldCrystal() {
        worldCrystal = null
    }

    fun setWorldCrystal(x: Int, y: Int) {
        worldCrystal = GridPoint2(x, y)
    }

    fun addCrystal(x: Int, y: Int) {
        crystalOrigins!!.add(GridPoint2(x, y))
    }

    fun removeCrystal(x: Int, y: Int) {
        crystalOrigins!!.remove(GridPoint2(x, y))
    }
}
