/*
 * Writes SDK logs to Logcat under one fixed tag, with the caller's tag or category in brackets
 * before the message. The volatile isVerbose switch can be flipped from any thread and gates every
 * debug line.
 */
package io.adn.sdk.internal.common.logger

import android.util.Log

/**
 * SDK logging on Logcat: external messages always, internal ones and events only when verbose.
 */
object Logger {
    private const val TAG = "AdnSdk"

    @Volatile
    var isVerbose: Boolean = false

    /**
     * A null tag prints as empty brackets, and the throwable's stack trace goes to Logcat with the
     * message.
     */
    fun e(tag: String?, throwable: Throwable) {
        Log.e(TAG, "[${tag.orEmpty()}] ${throwable.message}", throwable)
    }

    fun e(tag: String, message: String) {
        Log.e(TAG, "[$tag] $message")
    }

    fun internal(category: String, message: String) {
        if (isVerbose) Log.d(TAG, "[$category] $message")
    }

    fun external(message: String) {
        Log.i(TAG, message)
    }

    fun log(event: AdLogEvent) {
        if (isVerbose) Log.d(TAG, event.toString())
    }
}

/**
 * Structured log events whose toString is the logged line.
 */
sealed class AdLogEvent {
    data class Token(val startTime: Long, val elapsed: Long, val result: String) : AdLogEvent() {
        override fun toString(): String = "Bid token ready in $elapsed ms: $result"
    }
}
