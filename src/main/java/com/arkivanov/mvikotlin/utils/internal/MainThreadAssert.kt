/*
 * Compares thread ids to tell whether the caller runs on Android's main looper thread.
 * mainThreadId is looked up again on each read; if that throws, it prints the stack trace and
 * gives null.
 */
@file:JvmName("MainThreadAssert")
@file:OptIn(InternalMviKotlinApi::class)

package com.arkivanov.mvikotlin.utils.internal

import android.os.Looper

val mainThreadId: MainThreadId?
    get() =
        try {
            MainThreadId(Looper.getMainLooper().thread.id)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

fun isMainThread(mainThreadId: MainThreadId): Boolean {
    return mainThreadId.id == Thread.currentThread().id
}

val currentThreadDescription: String
    get() = Thread.currentThread().toString()
