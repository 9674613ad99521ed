/*
 * Request for updateServerUninstallToken; an empty token makes construction throw
 * IllegalArgumentException.
 */
package com.appsflyer.pluginbridge.model

data class UpdateServerUninstallTokenRequest(val token: String) : RpcRequest() {
    override val methodName: String = "updateServerUninstallToken"

    init {
        require(token.isNotEmpty()) { "token cannot be empty" }
    }
}
