@file:JvmName("MainThreadAssert")
@file:OptIn(InternalIsammMviKotlinApi::class)

package com.arkivanov.mvikotlin.utils.internal

import android.os.Looper

/**
 * Null when the main looper or its thread cannot be read. The exception is printed, not rethrown.
 */
val mainThreadId: MainThreadId?
    get() =
        try {
            val looper = Looper.getMainLooper()
            val thread = looper.thread
            MainThreadId(thread.id)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

fun isMainThread(mainThreadId: MainThreadId): Boolean {
    return mainThreadId.id == Thread.currentThread().id
}

val currentThreadDescription: String
    get() = Thread.currentThread().toString()
