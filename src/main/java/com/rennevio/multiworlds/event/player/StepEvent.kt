package com.rennevio.multiworlds.event.player

import com.rennevio.multiworlds.util.event.EventData

/** Event: the player has taken a step at the given position */
data class StepEvent(
    val playerX: Float,
    val playerY: Float
) : EventData
