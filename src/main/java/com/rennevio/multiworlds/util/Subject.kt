package com.rennevio.multiworlds.util

/**
 * Publishes values to its subscribed observers, in subscription order.
 */
open class Subject<T> {
    private val observers = mutableListOf<Observer<T>>()

    fun subscribe(observer: Observer<T>) {
        observers.add(observer)
        observer.onSubscribe(this)
    }

    fun unsubscribe(observer: Observer<T>) {
        observers.remove(observer)
        observer.onUnsubscribe(this)
    }

    // Iterates a copy, so observers may unsubscribe while being notified.
    fun notify(value: T) {
        observers.toList().forEach { it.onNotify(value) }
    }
}
