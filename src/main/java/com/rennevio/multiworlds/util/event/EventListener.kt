package com.rennevio.multiworlds.util.event

/**
 * A special [Iterable] that holds the reference to the empty [Event] that it was supposed to
 * receive but had not yet.
 */
class EventListener<T: EventData>(
    private var event: Event<T>?
): Iterable<T> {

    /**
     * The iterator moves this listener's own position forward. Each event is yielded once, and a
     * later loop resumes where the last one stopped.
     */
    override fun iterator(): Iterator<T> {
        return object : Iterator<T> {
            /**
             * This is false at the empty tail. Once a later send fills that node, the same
             * listener yields the new event.
             */
            override fun hasNext(): Boolean {
                return event!!.value != null
            }

            override fun next(): T {
                val e = event!!.value!!
                event = event!!.next
                return e
            }
        }
    }
}
