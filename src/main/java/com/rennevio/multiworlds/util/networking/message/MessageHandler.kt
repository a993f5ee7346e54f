/*
 * Base for message handlers bound to one MessageID; subclasses implement execute, and events
 * starts null.
 */
package com.rennevio.multiworlds.util.networking.message

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.util.event.Events

abstract class MessageHandler(val id: MessageID) {

    var events: Events? = null

    abstract fun execute(message: Message)

}
