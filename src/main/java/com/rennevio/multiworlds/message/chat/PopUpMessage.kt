/*
 * Delivers a server pop-up text to one player. The text goes to the event channel when events is
 * set, and it is also added to that player as colored text.
 */
package com.rennevio.multiworlds.message.chat

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.event.NewChatMessageEvent
import com.rennevio.multiworlds.resource.PlayerList
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.WorldProvider
import com.rennevio.multiworlds.util.toColoredText

class PopUpMessage : MessageHandler(MessageID.MSG_POP_UP) {

    override fun execute(message: Message) {
        // The text comes before the player ID, the same order as ChatMessage.
        val serverMessage: String = message.readString()
        val playerID: Int = message.readInt()

        val world: World = WorldProvider.get()
        val player: Player = world.resource<PlayerList>().player(playerID)

        // Unlike ChatMessage, no profanity filter and no name prefix are applied, so the text is
        // shown as the server sent it.
        events?.send(NewChatMessageEvent(serverMessage))
        player.addChatMessage(serverMessage.toColoredText())
    }

}
