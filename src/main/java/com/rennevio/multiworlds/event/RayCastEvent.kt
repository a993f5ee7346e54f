/*
 * Carries a ray's origin and target coordinates as event data, each defaulting to 0.0.
 */
package com.rennevio.multiworlds.event

import com.rennevio.multiworlds.util.event.EventData

data class RayCastEvent(
    val originX: Double = 0.0,
    val originY: Double = 0.0,
    val targetX: Double = 0.0,
    val targetY: Double = 0.0,
) : EventData
