/*
 * Describes one user invite for logInvite; an empty channel throws at construction, while
 * eventParameters may be null.
 */
package com.appsflyer.pluginbridge.model

/**
 * Log user invite
 */
internal data class LogInviteRequest(
    val channel: String,
    val eventParameters: Map<String, String>?,
) : RpcRequest() {
    override val methodName: String = "logInvite"

    init {
        require(channel.isNotEmpty()) { "channel cannot be empty" }
    }
}
