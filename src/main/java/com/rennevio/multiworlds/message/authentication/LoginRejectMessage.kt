/*
 * Registers a handler for the login-reject message id whose execute reads no fields and changes no
 * client state.
 */
package com.rennevio.multiworlds.message.authentication

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler

class LoginRejectMessage : MessageHandler(MessageID.MSG_LOGIN_REJECT) {
    override fun execute(message: Message) {
    }
}
