/*
 * Request carrying a single isEnabled flag under the method name "enableFacebookDeferredApplinks".
 */
package com.appsflyer.pluginbridge.model

data class EnableFacebookDeferredApplinksRequest(
    val isEnabled: Boolean,
) : RpcRequest() {

    override val methodName: String = "enableFacebookDeferredApplinks"
}
