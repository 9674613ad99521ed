package com.appsflyer.pluginbridge.model

/**
 * Sets the minimum time between sessions
 * @param seconds Minimum time in seconds
 */
data class SetMinTimeBetweenSessionsRequest(
    val seconds: Int
) : RpcRequest(id = null) {
    override val methodName: String = "setMinTimeBetweenSessions"
    
    init {
        // Zero is accepted, so the allowed range is 0 to Int.MAX_VALUE; negative values throw
        // IllegalArgumentException.
        require(seconds >= 0) { "seconds must be non-negative" }
    }
}
