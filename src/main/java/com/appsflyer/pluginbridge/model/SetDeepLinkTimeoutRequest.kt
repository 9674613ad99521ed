package com.appsflyer.pluginbridge.model

/**
 * Model class for setDeepLinkTimeout RPC request.
 *
 * Sets the time to wait for a deep link.
 *
 * @property timeout The timeout (must be positive)
 */
data class SetDeepLinkTimeoutRequest(
    val timeout: Long,
) : RpcRequest() {
    override val methodName: String = "setDeepLinkTimeout"

    init {
        // Zero and negative values are rejected; the timeout's unit is not fixed by this class.
        require(timeout > 0) {
            "timeout must be positive"
        }
    }
}
