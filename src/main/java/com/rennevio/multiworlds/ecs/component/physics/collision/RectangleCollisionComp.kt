package com.rennevio.multiworlds.ecs.component.physics.collision

import com.badlogic.gdx.math.Vector2
import com.rennevio.multiworlds.ecs.component.physics.TransformComp

/**
 * An axis-aligned box whose bottom-left corner sits at the transform position.
 */
class RectangleCollisionComp(val size: Vector2) : CollisionComp {
    constructor(width: Float, height: Float) : this(Vector2(width, height))

    /**
     * True when the two boxes overlap. Touching edges don't count, so a player standing on or
     * beside a cell doesn't collide with it. Only other rectangles can collide.
     */
    override fun checkCollision(transform: TransformComp, other: CollisionComp, otherTransform: TransformComp): Boolean {
        if (other !is RectangleCollisionComp) return false
        return transform.x < otherTransform.x + other.size.x && otherTransform.x < transform.x + size.x &&
            transform.y < otherTransform.y + other.size.y && otherTransform.y < transform.y + size.y
    }
}
