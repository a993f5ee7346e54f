/*
 * Reacts to a rejected registration by posting a fixed chat notice through the handler's event
 * manager, reading nothing from the incoming message.
 */
package com.rennevio.multiworlds.message.authentication

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.event.NewChatMessageEvent
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler

class RegisterRejectMessage : MessageHandler(MessageID.MSG_REGISTER_REJECT) {
    /**
     * If events is unset, the notice is dropped without error.
     */
    override fun execute(message: Message) {
        // send the message event
        events?.send(
            NewChatMessageEvent(
                "Registration failed, username or email address are already in use."
            )
        )
    }
}
