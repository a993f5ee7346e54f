package com.rennevio.multiworlds.util.event

/**
 * A queue for an instance of [EventData]. Each queue needs to be for a different type of
 * [EventData]
 */
class EventQueue<T: EventData>() {

    private var lastEvent: Event<T>? = Event()

    /**
     * Sends a new event to the [EventQueue]
     */
    fun send(event: T) {
        // The current empty tail is filled and a new empty tail is appended. Listeners already
        // waiting on this node now see the event.
        lastEvent!!.value = event
        lastEvent!!.next = Event()
        lastEvent = lastEvent!!.next
    }

    /**
     * Creates an [EventListener] for this [EventQueue] instance
     */
    fun listen(): EventListener<T> {
        // The listener starts at the current tail, so it only sees events sent after this call.
        return EventListener(lastEvent)
    }
}
