/*
 * Describes one cross-promotion impression; construction fails on an empty appId, while campaign
 * may be empty and userParams null.
 */
package com.appsflyer.pluginbridge.model

/**
 * Log cross promote impression
 */
internal data class LogCrossPromoteImpressionRequest(
    val appId: String,
    val campaign: String,
    val userParams: Map<String, String>?,
) : RpcRequest() {
    override val methodName: String = "logCrossPromoteImpression"

    init {
        require(appId.isNotEmpty()) { "appId cannot be empty" }
    }
}
