/*
 * Toggles one clothing item on a player from the world's PlayerList; the message carries a player
 * id, then an item id, and no screen check is made before reading them.
 */
package com.rennevio.multiworlds.message.player

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.resource.PlayerList
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.WorldProvider

/**
 * Legt Kleidung an oder aus.
 */
class SwitchClothingMessage : MessageHandler(MessageID.MSG_SWITCH_CLOTHING) {
    override fun execute(message: Message) {
        val playerId = message.readInt()
        val itemId = message.readShort()

        val playerList = WorldProvider.get().resource<PlayerList>()
        val player = playerList[playerId] ?: return
        // This toggles rather than sets, so a message for an item already worn takes it off;
        // otherwise the item is put on.
        if (player.clothes.isWearing(itemId)) {
            player.clothes.remove(itemId)
        } else {
            player.clothes.wear(itemId)
        }
    }
}
