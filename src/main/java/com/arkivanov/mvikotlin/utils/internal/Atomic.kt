/*
 * Builds atomic holders for a reference, a Boolean and an Int. Each one subclasses the matching
 * java.util.concurrent class and also implements AtomicRef, AtomicBoolean or AtomicInt. Its value
 * property just forwards to get and set, so callers get the JDK's atomic operations behind a plain
 * property.
 */
package com.arkivanov.mvikotlin.utils.internal

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

@InternalMviKotlinApi
inline fun <T> atomic(value: T): AtomicRef<T> =
    object : AtomicReference<T>(value), AtomicRef<T> {
        override var value: T
            get() = get()
            set(value) {
                set(value)
            }
    }

@InternalMviKotlinApi
fun atomic(value: Boolean): AtomicBoolean = object : java.util.concurrent.atomic.AtomicBoolean(value), AtomicBoolean {
    override var value: Boolean
        get() = get()
        set(value) {
            set(value)
        }
}

@InternalMviKotlinApi
fun atomic(value: Int): AtomicInt = object : AtomicInteger(value), AtomicInt {
    override var value: Int
        get() = get()
        set(value) {
            set(value)
        }

    // Kotlin 2 sees these Number members of AtomicInteger as abstract.
    override fun toByte(): Byte = get().toByte()

    override fun toShort(): Short = get().toShort()
}
