package com.rennevio.multiworlds.util

/**
 * Receives the values a [Subject] publishes, and is told when it is subscribed or unsubscribed.
 */
abstract class Observer<T> {
    abstract fun onNotify(value: T)

    open fun onSubscribe(subject: Subject<T>) {}

    open fun onUnsubscribe(subject: Subject<T>) {}
}
