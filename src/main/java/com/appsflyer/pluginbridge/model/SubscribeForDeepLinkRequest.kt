/*
 * Request for subscribeForDeepLink with no parameters, held as one shared singleton.
 */
package com.appsflyer.pluginbridge.model

data object SubscribeForDeepLinkRequest : RpcRequest() {
    override val methodName: String = "subscribeForDeepLink"
}
