package com.appsflyer.pluginbridge.model

/**
 * Sets the log level of the SDK
 * @param logLevel The SDK log level
 */
data class SetLogLevelRequest(
    val logLevel: String
) : RpcRequest(id = null) {
    override val methodName: String = "setLogLevel"
    
    init {
        // Only an empty string is rejected here; any non-empty text passes unchecked.
        require(logLevel.isNotEmpty()) { "logLevel cannot be empty" }
    }
}
