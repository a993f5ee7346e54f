package com.rennevio.multiworlds.util.provider

/**
 * A stack of values, pushed and popped around the code that reads them. get() is typed non-null
 * for the many callers that only run inside a push, but passes null through unchecked (nothing
 * pushed, or a null pushed), so callers that test for null still can.
 */
open class Provider<T> {
    private val stack = ArrayList<T?>()

    fun push(value: T?) {
        stack.add(value)
    }

    fun pop() {
        stack.removeAt(stack.lastIndex)
    }

    fun get(): T = unchecked(stack.lastOrNull())
}

@Suppress("UNCHECKED_CAST")
internal fun <T> unchecked(value: Any?): T = value as T
