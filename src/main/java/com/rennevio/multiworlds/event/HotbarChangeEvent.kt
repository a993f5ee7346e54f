/*
 * Carries an item id and the player entity as hotbar-change event data.
 */
package com.rennevio.multiworlds.event

import com.rennevio.multiworlds.ecs.entity.Entity
import com.rennevio.multiworlds.util.event.EventData

data class HotbarChangeEvent(val itemId: Short, val player: Entity) : EventData
