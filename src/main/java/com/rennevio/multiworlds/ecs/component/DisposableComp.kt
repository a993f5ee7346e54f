package com.rennevio.multiworlds.ecs.component

/**
 * A component holding something that must be released when its entity is destroyed.
 */
interface DisposableComp : Component {
    fun dispose()
}
