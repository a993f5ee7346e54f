package com.rennevio.multiworlds.data.command

import com.rennevio.multiworlds.util.networking.message.Message

/**
 * A Command is any action from the player,
 * it should be executed and sent to the server.
 * When the server accepts it, the read method is called.
 */

interface Command {
    /**
     * Execute the Command
     */
    fun execute(): Boolean

    /**
     * Send the Command
     */
    fun send()

    /**
     * Read the MSG_EVENT_ACCEPT message
     */

    fun read(message: Message)

    /**
     * Undo the Command
     */
    fun undo()
}
