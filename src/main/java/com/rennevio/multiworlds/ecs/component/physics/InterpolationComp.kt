package com.rennevio.multiworlds.ecs.component.physics

import com.badlogic.gdx.math.Vector2
import com.rennevio.multiworlds.ecs.component.Component

/**
 * The position the server last reported. interpolationSystem moves the TransformComp toward it, so
 * remote players and entities glide instead of jumping between updates.
 */
class InterpolationComp(x: Float, y: Float) : Component {
    var position = Vector2(x, y)
}
