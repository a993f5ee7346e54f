package com.rennevio.multiworlds.util.event

/**
 * Holds an instance of [EventData] and a pointer [next] to the next [Event] in the queue.
 * The next event is `null` until the event is sent to the queue
 */
class Event<T: EventData> {
    /**
     * A null value marks the queue's empty tail. Listeners stop here until a send fills it.
     */
    var value: T? = null
    var next: Event<T>? = null
}
