/*
 * Maps int ids to entities in a HashMap resource; adding an existing id replaces its entity, and
 * looking up an unknown id returns null.
 */
package com.rennevio.multiworlds.entity

import com.rennevio.multiworlds.ecs.entity.Entity
import com.rennevio.multiworlds.ecs.resource.Resource

import java.util.HashMap

class EntityIdRes : Resource {
    private val entities = HashMap<Int, Entity>()

    fun getEntity(id: Int): Entity? {
        return entities[id]
    }

    fun addEntity(id: Int, entity: Entity) {
        entities[id] = entity
    }

    fun removeEntity(id: Int) {
        entities.remove(id)
    }
}
