package com.arkivanov.mvikotlin.utils.internal

// Same binary shape as MVIKotlin's own internal types of these names, which its classes call.

interface AtomicRef<T> {
    var value: T

    fun compareAndSet(expected: T, new: T): Boolean
}

interface AtomicBoolean {
    var value: Boolean
}

interface AtomicInt {
    var value: Int
}

class MainThreadId(val id: Long)
