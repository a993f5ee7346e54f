/*
 * Keeps a chat log that pulls in pending NewChatMessageEvent texts each time chatLog is read.
 * startListening must be called first, because reading chatLog with no listener throws.
 */
package com.rennevio.multiworlds.gui.model

import com.rennevio.multiworlds.event.NewChatMessageEvent
import com.rennevio.multiworlds.util.event.EventListener
import com.rennevio.multiworlds.util.event.Events
import java.util.Deque
import java.util.LinkedList

object ChatQueue {
    private var eventListener: EventListener<NewChatMessageEvent>? = null

    val chatLog: Deque<String> = LinkedList()
        get() {
            for (newChatMessage in eventListener!!) {
                field.add(newChatMessage.message)
            }

            return field
        }

    fun startListening(events: Events) {
        eventListener = events.listen<NewChatMessageEvent>()
    }
}
