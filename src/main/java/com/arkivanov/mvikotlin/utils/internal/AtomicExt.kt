/*
 * Adds helpers over the atomic holders: one-time initialization, a checked read, use of an atomic
 * as a delegated property, and a retrying update.
 */
package com.arkivanov.mvikotlin.utils.internal

import kotlin.reflect.KProperty

@InternalMviKotlinApi
fun <T : Any> AtomicRef<T?>.initialize(value: T) {
    // Succeeds only while the value is still null, so a second call throws IllegalStateException.
    check(compareAndSet(null, value)) { "Value is already initialized: $this" }
}

@InternalMviKotlinApi
fun <T : Any> AtomicRef<T?>.requireValue(): T =
    requireNotNull(value) { "Value was not initialized" }


@InternalMviKotlinApi
operator fun AtomicBoolean.getValue(thisRef: Any?, property: KProperty<*>): Boolean = value

@InternalMviKotlinApi
operator fun AtomicBoolean.setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
    this.value = value
}

@InternalMviKotlinApi
operator fun AtomicInt.getValue(thisRef: Any?, property: KProperty<*>): Int = value

@InternalMviKotlinApi
operator fun AtomicInt.setValue(thisRef: Any?, property: KProperty<*>, value: Int) {
    this.value = value
}


@InternalMviKotlinApi
operator fun <T> AtomicRef<T>.getValue(thisRef: Any?, property: KProperty<*>): T = value

@InternalMviKotlinApi
operator fun <T> AtomicRef<T>.setValue(thisRef: Any?, property: KProperty<*>, value: T) {
    this.value = value
}

/**
 * Retries until no other thread changes the value between the read and compareAndSet. This means
 * block may run several times and should have no side effects. It returns the value seen just
 * before the update that won.
 */
internal inline fun <T : Any> AtomicRef<T>.getAndUpdate(block: (T) -> T): T {
    var current: T
    do {
        current = value
        val update = block(current)
    } while (!compareAndSet(current, update))
    return current
}
