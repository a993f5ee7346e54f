/*
 * Wraps a Command so that undo reverts it only when its last execute succeeded, which lets
 * CommandQueue undo every entry without reverting rejected runs.
 */
package com.rennevio.multiworlds.data.command

import com.rennevio.multiworlds.util.networking.message.Message

class CommandWrapper(private val command: Command) {
    private var executed = false

    fun execute(): Boolean {
        executed = command.execute()
        return executed
    }

    fun send() {
        command.send()
    }

    fun read(message: Message) {
        command.read(message)
    }

    fun undo() {
        if (executed)
            command.undo()

        executed = false
    }
}
