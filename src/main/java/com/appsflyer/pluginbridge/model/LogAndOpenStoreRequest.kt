package com.appsflyer.pluginbridge.model

// MARK: - Cross Promotion

/**
 * Log and open store for cross promotion
 */
internal data class LogAndOpenStoreRequest(
    val promotedAppId: String,
    val campaign: String,
    val userParams: Map<String, String>?,
) : RpcRequest() {
    override val methodName: String = "logAndOpenStore"

    /**
     * Only promotedAppId must be non-empty; an empty campaign and null userParams are accepted.
     */
    init {
        require(promotedAppId.isNotEmpty()) { "promotedAppId cannot be empty" }
    }
}
