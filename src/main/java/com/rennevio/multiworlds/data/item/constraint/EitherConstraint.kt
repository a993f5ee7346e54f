/*
 * Passes a grid position when at least one child constraint passes; an empty list never passes.
 */
package com.rennevio.multiworlds.data.item.constraint

import com.rennevio.multiworlds.ecs.entity.World

import java.util.ArrayList

class EitherConstraint(private val constraints: ArrayList<Constraint>) : Constraint {
    override fun isSatisfied(world: World, x: Int, y: Int): Boolean = constraints.any { it.isSatisfied(world, x, y) }
}
