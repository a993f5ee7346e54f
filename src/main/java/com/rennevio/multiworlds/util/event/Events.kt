package com.rennevio.multiworlds.util.event

import com.rennevio.multiworlds.ecs.resource.Resource

/**
 * A [Resource] that holds each unique instance of [EventQueue] based on the [EventData] of it
 */
class Events: Resource {

    /**
     * Keys are exact runtime classes. A subclass instance goes to its own queue, not to its
     * supertype's.
     */
    val queues: MutableMap<Class<*>, EventQueue<out EventData>> = HashMap()

    fun <T: EventData> send(event: T) {
        if (!queues.containsKey(event::class.java)) {
            queues[event::class.java] = EventQueue<T>()
        }
        (queues[event::class.java] as EventQueue<T>).send(event)
    }

    /**
     * The type must be reified so the key matches the one send() uses. The casts rely on each key
     * mapping only to a queue of that class.
     */
    inline fun<reified T: EventData> listen(): EventListener<T>
        = queues.getOrPut(T::class.java) { EventQueue<T>() }.listen() as EventListener<T>
}
