/*
 * Routes input events to TouchComp handlers. Each function queries the entities holding TouchComp
 * and offers the event to each of their TouchComps in turn. The first handler that returns true
 * ends the search, and the function returns true. A false result means no handler took the event.
 * Entities are visited in the query's order, so that order decides which handler wins when several
 * could take the same event.
 */
package com.rennevio.multiworlds.ecs.system

import com.rennevio.multiworlds.ecs.component.input.TouchComp
import com.rennevio.multiworlds.ecs.entity.EntityFamily
import com.rennevio.multiworlds.ecs.entity.World

fun touchDownSystem(world: World, x: Int, y: Int, pointer: Int, button: Int): Boolean {
    val entities = EntityFamily().also {
        it.types.add(TouchComp::class.java)
    }.let {
        world.query(it)
    }

    for (entity in entities) {
        for (component in entity.components.filterIsInstance<TouchComp>()) {
            if (component.touchDown(x, y, pointer, button)) {
                // Returning here means later components and entities never see this touch.
                return true
            }
        }
    }
    // No TouchComp claimed the touch.
    return false
}
fun touchUpSystem(world: World, x: Int, y: Int, pointer: Int, button: Int): Boolean {
    val entities = EntityFamily().also {
        it.types.add(TouchComp::class.java)
    }.let {
        world.query(it)
    }

    for (entity in entities) {
        for (component in entity.components.filterIsInstance<TouchComp>()) {
            if (component.touchUp(x, y, pointer, button)) {
                return true
            }
        }
    }
    return false
}
/**
 * Drag events carry no button, so handlers get only the position and pointer.
 */
fun touchDraggedSystem(world: World, x: Int, y: Int, pointer: Int): Boolean {
    val entities = EntityFamily().also {
        it.types.add(TouchComp::class.java)
    }.let {
        world.query(it)
    }

    for (entity in entities) {
        for (component in entity.components.filterIsInstance<TouchComp>()) {
            if (component.touchDragged(x, y, pointer)) {
                return true
            }
        }
    }
    return false
}

/**
 * Mouse movement has no pointer or button, only a position.
 */
fun mouseMovedSystem(world: World, x: Int, y: Int): Boolean {
    val entities = EntityFamily().also {
        it.types.add(TouchComp::class.java)
    }.let {
        world.query(it)
    }

    for (entity in entities) {
        for (component in entity.components.filterIsInstance<TouchComp>()) {
            if (component.mouseMoved(x, y)) {
                return true
            }
        }
    }
    return false
}

/**
 * Scroll amounts are floats, unlike the integer positions the other events pass.
 */
fun scrolledSystem(world: World, deltaX: Float, deltaY: Float): Boolean {
    val entities = EntityFamily().also {
        it.types.add(TouchComp::class.java)
    }.let {
        world.query(it)
    }

    for (entity in entities) {
        for (component in entity.components.filterIsInstance<TouchComp>()) {
            if (component.scrolled(deltaX, deltaY)) {
                return true
            }
        }
    }
    return false
}
