/*
 * The setAdditionalData RPC request wrapping a custom map. It has no validation, so an empty map
 * is accepted.
 */
package com.appsflyer.pluginbridge.model

data class SetAdditionalDataRequest(
    val customData: Map<String, Any>,
) : RpcRequest() {
    override val methodName = "setAdditionalData"
}
