package com.appsflyer.pluginbridge.model

/**
 * Sets URLs to resolve for deep linking
 */
data class SetResolveDeepLinkURLsRequest(
    val urls: List<String>
) : RpcRequest(id = null) {
    override val methodName: String = "setResolveDeepLinkURLs"
    
    init {
        // Only an empty list is rejected; the entries are not checked as URLs or for duplicates.
        require(urls.isNotEmpty()) { "urls cannot be empty" }
    }
}
