/*
 * Calls onRender, with the world's events, on every OnRenderComp of each entity the query returns
 * for an OnRenderComp family.
 */
package com.rennevio.multiworlds.ecs.system

import com.rennevio.multiworlds.ecs.component.OnRenderComp
import com.rennevio.multiworlds.ecs.entity.EntityFamily
import com.rennevio.multiworlds.ecs.entity.World
import java.util.TreeSet

fun World.onRenderSystem() {
    val world = this
    val entities = EntityFamily().also {
        it.types.add(OnRenderComp::class.java)
    }.let {
        // Copying into a TreeSet visits entities in their natural order, and entities that compare
        // equal collapse into one.
        TreeSet(world.query(it))
    }

    for (entity in entities) {
        for (component in entity.components.filterIsInstance<OnRenderComp>()) {
            component.onRender(world.events, entity)
        }
    }
}
