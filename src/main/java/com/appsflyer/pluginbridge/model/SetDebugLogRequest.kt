package com.appsflyer.pluginbridge.model

/**
 * Model class for setDebugLog RPC request (isDebug).
 * Enables or disables debug logging for the SDK.
 *
 * @property shouldEnable True to enable debug logging, false to disable
 */
data class SetDebugLogRequest(
    val shouldEnable: Boolean,
) : RpcRequest() {
    /**
     * The method name is "isDebug", not "setDebugLog", so routing must match that string.
     */
    override val methodName: String = "isDebug"
}
