package com.rennevio.multiworlds.entity

import com.rennevio.multiworlds.ecs.component.Component

/**
 * Holds two plain ints, id and entityId, with no validation or uniqueness check.
 */
class EntityIdComp(
    val id: Int,
    val entityId: Int
) : Component
