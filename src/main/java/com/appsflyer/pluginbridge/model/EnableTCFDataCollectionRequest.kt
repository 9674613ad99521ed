/*
 * Request carrying a single shouldCollect flag under the method name "enableTCFDataCollection".
 */
package com.appsflyer.pluginbridge.model

data class EnableTCFDataCollectionRequest(
    val shouldCollect: Boolean
) : RpcRequest() {
    override val methodName: String = "enableTCFDataCollection"
}
