package com.rennevio.multiworlds.gui.model

import com.rennevio.multiworlds.event.NewChatMessageEvent
import com.rennevio.multiworlds.util.event.Events

/**
 * Rules a registration field is checked against. validate returns true when the input passes the
 * rule; addChatMessage posts the rule's complaint about the field named by caption.
 */
enum class PossibleErrors(private val description: String) {
    EMPTY("must not be empty") {
        override fun validate(input: String): Boolean = input.isNotEmpty()
    },
    MIN_LENGTH("must be at least $MIN characters long") {
        override fun validate(input: String): Boolean = input.length >= MIN
    },
    MAX_LENGTH("must be at most $MAX characters long") {
        override fun validate(input: String): Boolean = input.length <= MAX
    };

    abstract fun validate(input: String): Boolean

    fun addChatMessage(events: Events, caption: String) {
        events.send(NewChatMessageEvent("~rThe $caption ~5$description."))
    }
}

private const val MIN = 3
private const val MAX = 20
