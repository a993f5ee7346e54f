/*
 * Event data for a health change, holding the entity, an int value and delta, and the cause; as a
 * plain class it compares by identity.
 */
package com.rennevio.multiworlds.event.health

import com.rennevio.multiworlds.ecs.entity.Entity
import com.rennevio.multiworlds.util.event.EventData

class HealthChangeEvent (
    val entity: Entity,
    val value: Int,
    val delta: Int,
    val cause: HealthChangeCause,
) : EventData
