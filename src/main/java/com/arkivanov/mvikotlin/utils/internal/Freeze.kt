package com.arkivanov.mvikotlin.utils.internal

// No-ops on the JVM, where objects are never frozen.

@InternalMviKotlinApi
inline fun <T : Any> T.freeze(): T = this

/**
 * Always false on the JVM, matching freeze returning its receiver unchanged.
 */
@InternalMviKotlinApi
inline val <T : Any> T.isFrozen: Boolean
    get() = false

@InternalMviKotlinApi
inline fun <T : Any> T.ensureNeverFrozen(): T = this
