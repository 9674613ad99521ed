/*
 * A singleton RPC request for the registerSessionReadyListener method, with no payload.
 */
package com.appsflyer.pluginbridge.model

data object RegisterSessionReadyListenerRequest : RpcRequest() {
    override val methodName = "registerSessionReadyListener"
}
