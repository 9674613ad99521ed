/*
 * A singleton RPC request named logSession that carries no payload fields.
 */
package com.appsflyer.pluginbridge.model

data object LogSessionRequest : RpcRequest() {
    override val methodName = "logSession"
}
