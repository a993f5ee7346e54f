package com.rennevio.multiworlds.event.item

import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.util.event.EventData

/** Event: a player has picked up an item */
data class PickUpItemEvent (
    val x: Float,
    val y: Float,
    val itemId: Short,
    val player: Player
) : EventData
