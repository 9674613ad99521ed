/*
 * Request for stop; the caller must always pass shouldStop, since it has no default.
 */
package com.appsflyer.pluginbridge.model

data class StopRequest(val shouldStop: Boolean) : RpcRequest() {
    override val methodName: String = "stop"
}
