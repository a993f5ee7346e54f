/*
 * Combines child constraints so a position passes only when every one of them passes; an empty
 * list passes.
 */
package com.rennevio.multiworlds.data.item.constraint

import com.rennevio.multiworlds.ecs.entity.World

import java.util.ArrayList

class AllConstraint(private val constraints: ArrayList<Constraint>) : Constraint {
    override fun isSatisfied(world: World, x: Int, y: Int): Boolean {
        return constraints.all { it.isSatisfied(world, x, y) }
    }
}
