package com.rennevio.multiworlds.ecs.component.physics

import com.badlogic.gdx.math.Vector2
import com.rennevio.multiworlds.ecs.component.Component

/**
 * Holds the velocity only; the player's movement code applies it.
 */
class PhysicsComp : Component {
    var velocity = Vector2(0f, 0f)
}
