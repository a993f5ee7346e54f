package com.rennevio.multiworlds.ecs.component

import com.rennevio.multiworlds.ecs.entity.Entity
import com.rennevio.multiworlds.util.event.Events

/**
 * Called once per frame by onRenderSystem. An implementor may remove itself from the entity while
 * it runs.
 */
interface OnRenderComp : Component {
    fun onRender(events: Events, entity: Entity)
}
