/*
 * The setAppId RPC request, whose constructor rejects an empty appId with
 * IllegalArgumentException.
 */
package com.appsflyer.pluginbridge.model

data class SetAppIdRequest(
    val appId: String,
) : RpcRequest() {
    override val methodName = "setAppId"

    init {
        require(appId.isNotEmpty()) { "appId cannot be empty" }
    }
}
