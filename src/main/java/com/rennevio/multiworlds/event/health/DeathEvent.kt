/*
 * Event data carrying one entity, the only field of a death event.
 */
package com.rennevio.multiworlds.event.health

import com.rennevio.multiworlds.ecs.entity.Entity
import com.rennevio.multiworlds.util.event.EventData

data class DeathEvent (
    val entity: Entity
) : EventData
