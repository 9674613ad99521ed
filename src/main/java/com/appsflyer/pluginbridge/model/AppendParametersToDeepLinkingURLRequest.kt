/*
 * Request pairing a match string with extra parameters, under the method name
 * "appendParametersToDeepLinkingURL".
 */
package com.appsflyer.pluginbridge.model

data class AppendParametersToDeepLinkingURLRequest(
    val contains: String,
    val parameters: Map<String, String>,
) : RpcRequest() {

    init {
        // Only contains is checked here; an empty parameters map is still accepted.
        require(contains.isNotEmpty()) { "contains cannot be empty" }
    }

    override val methodName: String = "appendParametersToDeepLinkingURL"
}
