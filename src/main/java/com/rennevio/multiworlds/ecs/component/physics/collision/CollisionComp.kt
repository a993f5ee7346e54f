package com.rennevio.multiworlds.ecs.component.physics.collision

import com.rennevio.multiworlds.ecs.component.Component
import com.rennevio.multiworlds.ecs.component.physics.TransformComp

/**
 * A collision shape placed by the entity's TransformComp.
 */
interface CollisionComp : Component {
    fun checkCollision(transform: TransformComp, other: CollisionComp, otherTransform: TransformComp): Boolean
}
