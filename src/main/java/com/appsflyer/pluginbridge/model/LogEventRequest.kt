/*
 * Carries one in-app event for logEvent, and awaitResponse stays false unless the caller sets it.
 */
package com.appsflyer.pluginbridge.model

// MARK: - Core Tracking

/**
 * Log an in-app event
 */
internal data class LogEventRequest(
    val eventName: String,
    val eventValues: Map<String, Any>?,
    val awaitResponse: Boolean = false,
) : RpcRequest() {
    override val methodName: String = "logEvent"

    init {
        require(eventName.isNotEmpty()) { "eventName cannot be empty" }
        // A 255-character name passes and a 256-character one throws; length counts UTF-16 code
        // units.
        require(eventName.length <= MAX_EVENT_NAME_LENGTH) { "eventName too long (max $MAX_EVENT_NAME_LENGTH)" }
    }

    private companion object {
        const val MAX_EVENT_NAME_LENGTH = 255
    }
}
