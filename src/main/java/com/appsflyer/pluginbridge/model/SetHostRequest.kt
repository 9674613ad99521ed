package com.appsflyer.pluginbridge.model

/**
 * Model class for setHost RPC request.
 *
 * Sets the host name and optional prefix.
 *
 * @property hostPrefixName Optional host prefix name
 * @property hostName The host name (must not be empty)
 */
data class SetHostRequest(
    val hostPrefixName: String?,
    val hostName: String,
) : RpcRequest() {
    override val methodName: String = "setHost"

    init {
        // Only hostName must be non-empty; hostPrefixName may be null or empty.
        require(hostName.isNotEmpty()) {
            "hostName cannot be empty"
        }
    }
}
