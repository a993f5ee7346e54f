package com.rennevio.multiworlds.message.chat

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.event.NewChatMessageEvent
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler

class ServerChatMessage : MessageHandler(MessageID.MSG_SERVER_CHAT) {

    override fun execute(message: Message) {
        // Not filtered and not tied to a player. Dropped entirely when events is null.
        val serverMessage: String = message.readString()
        events?.send(NewChatMessageEvent(serverMessage))
    }

}
