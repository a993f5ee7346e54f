package com.rennevio.multiworlds.message.authentication

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler

/**
 * A successful registration carries the same payload as a login. Events are copied because
 * LoginMessage dereferences them with !!.
 */
class RegisterMessage : MessageHandler(MessageID.MSG_REGISTER) {
    override fun execute(message: Message) {
        // create a new message handler for the login
        val loginMessage = LoginMessage().apply {
            // set the event manager
            events = this@RegisterMessage.events
        }

        // execute the login message handler
        loginMessage.execute(message)
    }
}
