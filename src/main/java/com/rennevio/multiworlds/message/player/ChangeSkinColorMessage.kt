/*
 * Sets the skin colour of a player in the local world from a player ID and one byte. Unlike most
 * of these handlers, it runs on any screen.
 */
package com.rennevio.multiworlds.message.player

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.resource.PlayerList
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.WorldProvider

class ChangeSkinColorMessage : MessageHandler(MessageID.MSG_CHANGE_SKIN_COLOR) {

    override fun execute(message: Message) {
        val playerID = message.readInt()
        val skinColor = message.readByte()
        val world = WorldProvider.get()
        val player = world.resource<PlayerList>().get(playerID)

        // This does nothing if the ID is unknown or there is no view or model. The signed byte is
        // widened, so values above 127 arrive negative.
        player?.view?.model?.skinColor = skinColor.toInt()
    }

}
