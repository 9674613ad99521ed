/*
 * Request for unregisterSessionReadyListener with no parameters, held as one shared singleton.
 */
package com.appsflyer.pluginbridge.model

data object UnregisterSessionReadyListenerRequest : RpcRequest() {
    override val methodName: String = "unregisterSessionReadyListener"
}
