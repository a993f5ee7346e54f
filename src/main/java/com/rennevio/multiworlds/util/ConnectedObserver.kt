/*
 * Observer that remembers the subject it is subscribed to so it can unsubscribe itself; calling
 * unsubscribe while not subscribed throws.
 */
package com.rennevio.multiworlds.util

abstract class ConnectedObserver<T> : Observer<T>() {
    private var subject: Subject<T>? = null
    fun unsubscribe() {
        subject!!.unsubscribe(this)
    }

    override fun onSubscribe(subject: Subject<T>) {
        this.subject = subject
    }

    override fun onUnsubscribe(subject: Subject<T>) {
        this.subject = null
    }
}
