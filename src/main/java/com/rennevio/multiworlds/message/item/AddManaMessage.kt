/*
 * Changes the local player's gem count by a signed int from the message. It then sends a
 * GemsChangeEvent, but only if the player has a GemComp.
 */
package com.rennevio.multiworlds.message.item

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.event.GemsChangeEvent
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.item.dropped.GemComp
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.GameProvider
import com.rennevio.multiworlds.util.provider.PlayerProvider

class AddManaMessage : MessageHandler(MessageID.MSG_ADD_MANA) {

    override fun execute(message: Message) {
        if (GameProvider.get().screen !is GameScreen) return
        val player = PlayerProvider.get()
        val amount = message.readInt()

        // If the player has no GemComp, the message has no effect and no event is sent.
        player.components.firstOrNull { it is GemComp }?.let {
            val gemComp = it as GemComp
            // Positive amounts add gems. Zero and negative amounts are negated and removed, so -5
            // removes 5 and 0 calls removeGems(0).
            if (amount > 0) {
                gemComp.addGems(amount)
            }else {
                gemComp.removeGems(-amount)
            }
            // The event goes out only when events is non-null.
            events?.send(GemsChangeEvent())
        }
    }

}
