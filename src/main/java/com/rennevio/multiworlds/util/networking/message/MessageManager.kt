package com.rennevio.multiworlds.util.networking.message

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.util.event.Events

/**
 * Holds one handler per MessageID for a single [Events] instance and passes each received
 * message to the handler registered for its id.
 */
class MessageManager private constructor(private val events: Events) {

    // indexed by MessageID ordinal; ids without a handler stay null
    private val handlers = arrayOfNulls<MessageHandler>(MessageID.TOTAL_MESSAGES.ordinal)

    /**
     * Gives the handler these events and registers it for its id, replacing an earlier one.
     */
    fun addHandler(handler: MessageHandler) {
        handler.events = events
        handlers[handler.id.ordinal] = handler
    }

    /**
     * Runs the handler for the message's id; a message nobody handles is dropped.
     */
    fun execute(message: Message) {
        handlers[message.id.ordinal]?.execute(message)
    }

    companion object {
        private val managers = HashMap<Events, MessageManager>()

        /**
         * One manager per Events instance, created on first use.
         */
        @JvmStatic
        fun get(events: Events): MessageManager = managers.getOrPut(events) { MessageManager(events) }
    }
}
