/*
 * Event data carrying an entity's integer id and its float x and y position when it despawns.
 */
package com.rennevio.multiworlds.event.entity

import com.rennevio.multiworlds.util.event.EventData

data class EntityDespawnEvent (
    val entityId: Int,
    val x: Float,
    val y: Float
) : EventData
