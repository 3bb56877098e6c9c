package com.arkivanov.mvikotlin.utils.internal

/**
 * Marks the MVIKotlin internals kept in this package; they are not for app code.
 */
@RequiresOptIn
annotation class InternalMviKotlinApi
