/*
 * Builds the performDeepLinking RPC request, with shouldTriggerSession defaulting to false.
 */
package com.appsflyer.pluginbridge.model

data class PerformDeepLinkingRequest(
    val url: String,
    val shouldTriggerSession: Boolean = false,
) : RpcRequest() {
    override val methodName = "performDeepLinking"

    init {
        // Only emptiness is checked, so a URL made only of spaces still passes.
        require(url.isNotEmpty()) { "url cannot be empty" }
    }
}
