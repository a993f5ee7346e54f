/*
 * Applies another player's or the local player's gem pickup. It credits the dropped pile's amount
 * to the picker's GemComp, sends a GemsChangeEvent and removes the pile from the ItemLayer.
 */
package com.rennevio.multiworlds.message.item

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.event.GemsChangeEvent
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.item.dropped.GemComp
import com.rennevio.multiworlds.resource.PlayerList
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.GameProvider
import com.rennevio.multiworlds.util.provider.WorldProvider
import com.rennevio.multiworlds.world.layer.ItemLayer

class PickUpGemMessage : MessageHandler(MessageID.MSG_PICK_UP_GEM) {

    override fun execute(message: Message) {
        if (GameProvider.get().screen !is GameScreen) return
        // The dropped id comes first and the picker id second, so both sides must use this order.
        val droppedID = message.readInt()
        val pickerID = message.readInt()
        val itemLayer = WorldProvider.get().resources[ItemLayer::class.java] as ItemLayer
        // Throws if the dropped id is not in the layer, for example after the pile was already
        // removed.
        val item = itemLayer.getItem(droppedID)!!
        val player = (WorldProvider.get().resources[PlayerList::class.java] as PlayerList).player(pickerID)
        // A picker without a GemComp gets nothing, but the pile is still removed below.
        player.components.firstOrNull { it is GemComp }?.let {
            val gemComp = it as GemComp
            gemComp.addGems(item.amount.toInt())
            events?.send(GemsChangeEvent())
        }
        // Removal comes after the credit because the amount is read from the pile.
        itemLayer.removeItem(droppedID)
    }

}
