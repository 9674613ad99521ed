/*
 * A singleton RPC request named onPause that carries no parameters, so one shared instance serves
 * every call.
 */
package com.appsflyer.pluginbridge.model

data object OnPauseRequest : RpcRequest() {
    override val methodName = "onPause"
}
