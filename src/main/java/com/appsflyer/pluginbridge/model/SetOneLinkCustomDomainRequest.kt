/*
 * Holds domains for setOneLinkCustomDomain, sent with a null id.
 */
package com.appsflyer.pluginbridge.model

/**
 * Sets OneLink custom domains
 */
data class SetOneLinkCustomDomainRequest(
    val domains: List<String>
) : RpcRequest(id = null) {
    override val methodName: String = "setOneLinkCustomDomain"
    
    init {
        // Empty list throws IllegalArgumentException; individual entries are unchecked.
        require(domains.isNotEmpty()) { "domains cannot be empty" }
    }
}
