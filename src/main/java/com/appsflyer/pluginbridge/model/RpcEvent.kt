/*
 * An event record that by default is stamped with its creation time in epoch milliseconds and the
 * origin android.
 */
package com.appsflyer.pluginbridge.model

data class RpcEvent(
    val event: String,
    val data: Any?,
    val timestamp: Long = System.currentTimeMillis(),
    val origin: String = "android",
)
