/*
 * Test of whether a grid position (x, y) in a world meets a condition.
 */
package com.rennevio.multiworlds.data.item.constraint

import com.rennevio.multiworlds.ecs.entity.World

interface Constraint {
    fun isSatisfied(world: World, x: Int, y: Int): Boolean
}
