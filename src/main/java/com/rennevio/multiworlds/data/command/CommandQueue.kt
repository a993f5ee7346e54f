package com.rennevio.multiworlds.data.command

import com.rennevio.multiworlds.resource.OpenedDoors
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.provider.WorldProvider
import java.util.Deque
import java.util.LinkedList

/**
 * A queue of Commands
 */

object CommandQueue {
    /**
     * Add a command to the queue, and execute it if possible
     */
    @JvmStatic
    fun add(e: Command) {
        val command = CommandWrapper(e)
        val valid = command.execute()
        // A command that fails locally is neither sent nor queued.
        if (!valid) return
        command.send()
        actionQueue.add(command)
    }

    /**
     * Remove the first command in the queue
     */
    @JvmStatic
    fun removeFirst() {
        actionQueue.removeFirst()
    }

    /**
     * Accept the command and execute the rest if possible
     */
    @JvmStatic
    fun acceptFirst(message: Message) {
        // Undo pending commands, apply the accepted head with read, then replay the rest on the
        // updated state; throws if nothing is pending.
        undoAll()
        val command = actionQueue.removeFirst()
        command.read(message)
        executeAll()
    }

    /**
     * Remove all the commands in the queue
     */
    @JvmStatic
    fun removeAll() {
        val world = WorldProvider.get()

        if (world != null) {
            val openedDoors = world.resource<OpenedDoors>()
            openedDoors.closeAll()
        }

        while (!actionQueue.isEmpty()) {
            val c = actionQueue.last

            c.undo()
            actionQueue.removeLast()
        }
    }

    /**
     * Undo all commands in the queue
     */
    @JvmStatic
    fun undoAll() {
        val world = WorldProvider.get()

        if (world != null) {
            val openedDoors = world.resource<OpenedDoors>()
            openedDoors.closeAll()
        }

        // Newest first, so each undo sees the state its own execute left.
        val it = actionQueue.descendingIterator()
        while (it.hasNext()) {
            val c = it.next()

            c.undo()
        }
    }

    /**
     * Execute all the commands in the queue
     */
    @JvmStatic
    fun executeAll() {
        for (c in actionQueue) {
            c.execute()
        }

        val world = WorldProvider.get()

        // Door openings are cleared before undoing and rebuilt only after every replay.
        if (world != null) {
            val openedDoors = world.resource<OpenedDoors>()
            openedDoors.openAll()
        }
    }

    private val actionQueue: Deque<CommandWrapper> = LinkedList()
}
