/*
 * Places a dropped gem pile in the world's ItemLayer. It reads the position, a dropped-item id and
 * a one-byte amount, and uses the DroppedItem constructor that takes no item id.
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

class DropGemMessage : MessageHandler(MessageID.MSG_DROP_GEM) {

    override fun execute(message: Message) {
        // On any other screen the message is ignored before anything is read.
        if (GameProvider.get().screen !is GameScreen) return
        val itemX = message.readFloat()
        val itemY = message.readFloat()
        val droppedID = message.readInt()
        // An unsigned read, as for the item amounts, so the amount passed on lies between 0 and 255.
        val amount = message.read()
        (WorldProvider.get().resources[ItemLayer::class.java] as ItemLayer)
            .addItem(DroppedItem(droppedID, Vector2(itemX, itemY), amount.toShort()))
    }

}
