/*
 * Shows a player's chat line. It reads the text and the sender ID, passes the text through the
 * profanity filter and looks up the sender's name from their NameComp. It then posts the line with
 * a name prefix to the event channel and adds the filtered text, without the name, to that player
 * as colored text.
 */
package com.rennevio.multiworlds.message.chat

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.ecs.component.player.NameComp
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.event.NewChatMessageEvent
import com.rennevio.multiworlds.resource.PlayerList
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.GameProvider
import com.rennevio.multiworlds.util.provider.WorldProvider
import com.rennevio.multiworlds.util.toColoredText

class ChatMessage : MessageHandler(MessageID.MSG_CHAT) {

    override fun execute(message: Message) {
        // The text is read before the int player ID, the reverse of the block messages.
        val originalMessage: String = message.readString()
        val playerID: Int = message.readInt()

        // The !! throws NullPointerException if assets is null when a chat message arrives.
        val assets: Assets = GameProvider.get().assets!!
        val filteredMessage = assets.profanityFilter.filterMessage(originalMessage)
        val world: World = WorldProvider.get()

        val player: Player = world.resource<PlayerList>().player(playerID)
        // firstNotNullOf throws NoSuchElementException if the player has no NameComp component.
        val nameComponent: NameComp = player.components.firstNotNullOf { it as? NameComp }
        val playerName: String = nameComponent.name
        // The event is skipped when events is null, but the player still gets the message on the
        // next line.
        events?.send(NewChatMessageEvent("~5[~w$playerName~5] $filteredMessage"))
        player.addChatMessage(filteredMessage.toColoredText())
    }

}
