/*
 * Adds items to the local player's inventory when the message arrives. It reads a short item id
 * and then an unsigned byte amount, and it acts only while a GameScreen is showing.
 */
package com.rennevio.multiworlds.message.item

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.item.Item
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.GameProvider
import com.rennevio.multiworlds.util.provider.PlayerProvider

class AddItemMessage : MessageHandler(MessageID.MSG_ADD_ITEM) {

    override fun execute(message: Message) {
        // Outside the game screen the message is dropped, not deferred.
        if (GameProvider.get().screen !is GameScreen) return
        val itemID = message.readShort()
        // Reading the byte as unsigned gives a range of 0 to 255, so a byte of -1 becomes 255.
        val amount = message.readByte().toUByte().toInt()
        // Throws if the player has no inventory.
        val inventory = PlayerProvider.get().inventory!!
        inventory.addItem(Item(itemID), amount)
    }

}
