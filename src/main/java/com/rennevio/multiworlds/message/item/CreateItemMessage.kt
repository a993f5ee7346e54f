/*
 * Spawns a dropped item in the world's ItemLayer from data sent over the network. The item carries
 * a position, a dropped-item id, an item id and an amount.
 */
package com.rennevio.multiworlds.message.item

import com.badlogic.gdx.math.Vector2
import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.item.dropped.DroppedItem
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.GameProvider
import com.rennevio.multiworlds.util.provider.WorldProvider
import com.rennevio.multiworlds.world.layer.ItemLayer

class CreateItemMessage : MessageHandler(MessageID.MSG_CREATE_ITEM) {

    override fun execute(message: Message) {
        // Without a GameScreen the message is dropped. Its fields are then never read.
        if (GameProvider.get().screen !is GameScreen) return
        // The fields are read in order: x and y as floats, the dropped id as an int, the item id
        // as a short and the amount as a byte. The sender must write them in this order.
        val itemX = message.readFloat()
        val itemY = message.readFloat()
        val droppedId = message.readInt()
        val itemId = message.readShort()
        // The unsigned conversion keeps amounts of 128 to 255 positive, so a byte of -1 becomes
        // 255 and not -1.
        val amount = message.readByte().toUByte().toShort()

        (WorldProvider.get().resources[ItemLayer::class.java] as ItemLayer)
            .addItem(DroppedItem(droppedId, Vector2(itemX, itemY), itemId, amount))
    }

}
