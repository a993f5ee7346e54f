/*
 * Advances one tick by calling onTick, with the world's events, for each entity the query returns
 * for an OnTickComp family.
 */
package com.rennevio.multiworlds.ecs.system

import com.rennevio.multiworlds.ecs.component.OnTickComp
import com.rennevio.multiworlds.ecs.entity.EntityFamily
import com.rennevio.multiworlds.ecs.entity.World

fun onTickSystem(world: World) {
    val entities = EntityFamily().also {
        it.types.add(OnTickComp::class.java)
    }.let {world.query(it)
    }

    for (entity in entities) {
        // firstNotNullOf throws if the entity holds no OnTickComp, and only the first one found
        // ticks.
        val component = entity.components.firstNotNullOf { it as? OnTickComp }
        component.onTick(world.events, entity)
    }
}
