package com.rennevio.multiworlds.ecs.component.input

import com.rennevio.multiworlds.ecs.component.Component

/**
 * Receives the world's pointer input through the touch systems. Each method returns true when it
 * consumed the event; by default nothing is consumed.
 */
interface TouchComp : Component {
    fun touchDown(x: Int, y: Int, pointer: Int, button: Int): Boolean = false
    fun touchUp(x: Int, y: Int, pointer: Int, button: Int): Boolean = false
    fun touchDragged(x: Int, y: Int, pointer: Int): Boolean = false
    fun mouseMoved(x: Int, y: Int): Boolean = false
    fun scrolled(deltaX: Float, deltaY: Float): Boolean = false
}
