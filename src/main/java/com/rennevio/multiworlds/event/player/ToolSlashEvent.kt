package com.rennevio.multiworlds.event.player

import com.rennevio.multiworlds.util.event.EventData

/** Event: the player has slashed their tool at the given position */
data class ToolSlashEvent(
    val playerX: Float,
    val playerY: Float,
    val facingRight: Boolean
) : EventData
