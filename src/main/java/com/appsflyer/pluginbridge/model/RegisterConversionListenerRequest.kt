/*
 * A singleton RPC request for the registerConversionListener method, with no payload.
 */
package com.appsflyer.pluginbridge.model

data object RegisterConversionListenerRequest : RpcRequest() {
    override val methodName = "registerConversionListener"
}
