package com.rennevio.multiworlds.ecs.component.rendering

import com.badlogic.gdx.math.Vector2
import com.rennevio.multiworlds.ecs.component.Component

// Defines various parameters of a camera
open class CameraComp : Component {
    // The zoom level of the camera.
    var zoom: Float = 0.5f
    // Whether this camera is the active camera.
    var active: Boolean = false
    // The minimal position of the camera.
    var minPos: Vector2 = Vector2(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY)
    // The maximal position of the camera.
    var maxPos: Vector2 = Vector2(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY)
}
