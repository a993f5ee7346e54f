package com.rennevio.multiworlds.entity

import com.rennevio.multiworlds.ecs.component.Component

/**
 * Holds two plain ints, the network id and the entity type, with no validation or uniqueness check.
 */
class EntityIdComp(
    val id: Int,
    val type: Int
) : Component
