/*
 * Request for start; awaitResponse is false when the caller leaves it out.
 */
package com.appsflyer.pluginbridge.model

data class StartRequest(val awaitResponse: Boolean = false) : RpcRequest() {
    override val methodName: String = "start"
}
