/*
 * A list of required component types built by chained `add` calls. An entity is a member only when
 * it holds an instance of each listed type, so an empty family matches every entity.
 */
package com.rennevio.multiworlds.ecs.entity

import com.rennevio.multiworlds.ecs.component.Component

class EntityFamily {

    val types = mutableListOf<Class<out Component>>()

    inline fun<reified T : Component> add(): EntityFamily {
        types.add(T::class.java)
        return this
    }

    fun isMember(entity: Entity) : Boolean {
        for (type in types) {
            if (!entity.has(type)) {
                return false
            }
        }
        return true
    }
}
