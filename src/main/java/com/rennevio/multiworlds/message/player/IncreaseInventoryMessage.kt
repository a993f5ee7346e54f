/*
 * Reads one Int column count and passes it to the local player's inventory. It runs on any screen.
 */
package com.rennevio.multiworlds.message.player

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.PlayerProvider

/** Resizes the current Player's Inventory */
class IncreaseInventoryMessage : MessageHandler(MessageID.MSG_INCREASE_INVENTORY) {

    override fun execute(message: Message) {
        val columns = message.readInt()
        val player = PlayerProvider.get()

        // If the player has no inventory, the count is read and dropped.
        player.inventory?.resize(columns)
    }

}
