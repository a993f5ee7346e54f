/*
 * Event data holding the player who jumped; its equality follows that player's equality.
 */
package com.rennevio.multiworlds.event.player

import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.util.event.EventData

data class JumpEvent(
    val player: Player
) : EventData
