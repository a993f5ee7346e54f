package com.rennevio.multiworlds.ecs.component

import com.rennevio.multiworlds.ecs.entity.Entity
import com.rennevio.multiworlds.util.event.Events

/**
 * Called on every fixed tick (60 per second) by onTickSystem, which only ticks the first one per
 * entity.
 */
interface OnTickComp : Component {
    fun onTick(events: Events, entity: Entity)
}
