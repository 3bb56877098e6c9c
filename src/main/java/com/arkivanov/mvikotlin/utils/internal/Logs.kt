/*
 * Prefixes log messages with the library tag, so "x" becomes "[MVIKotlin]: x".
 */
package com.arkivanov.mvikotlin.utils.internal

const val LOG_TAG = "MVIKotlin"

@InternalMviKotlinApi
fun String.withLogTag(): String =
    "[$LOG_TAG]: $this"
