/*
 * Carries a new chat message as event data.
 */
package com.rennevio.multiworlds.event

import com.rennevio.multiworlds.util.toColoredText
import com.rennevio.multiworlds.util.event.EventData

class NewChatMessageEvent(uncoloredMessage: String) : EventData {

    /**
     * Colored once in the constructor, and the raw text is not kept as a property.
     */
    val message = uncoloredMessage.toColoredText()
}
