/*
 * Writes SDK messages to Android's log under one tag, filtered by a configured level; ERROR
 * messages use Android's error priority, all others debug.
 */
package com.usercentrics.sdk.log

import android.util.Log
import com.usercentrics.sdk.models.common.UsercentricsLoggerLevel

/**
 * Logs a message when its level is at or below the chosen one.
 */
class UsercentricsLogger(private val level: UsercentricsLoggerLevel) {
    fun debug(message: String) = log(UsercentricsLoggerLevel.DEBUG, message)

    fun error(message: String) = log(UsercentricsLoggerLevel.ERROR, message)

    private fun log(messageLevel: UsercentricsLoggerLevel, message: String) {
        // Compares enum order: at level ERROR a DEBUG message (3 > 1) is dropped, and NONE drops
        // both kinds.
        if (messageLevel <= level) Log.println(if (messageLevel == UsercentricsLoggerLevel.ERROR) Log.ERROR else Log.DEBUG, TAG, message)
    }

    private companion object {
        const val TAG = "Usercentrics"
    }
}
