/*
 * The setAndroidIdData RPC request. Construction throws IllegalArgumentException when androidId is
 * empty.
 */
package com.appsflyer.pluginbridge.model

data class SetAndroidIdDataRequest(
    val androidId: String,
) : RpcRequest() {
    override val methodName = "setAndroidIdData"

    init {
        require(androidId.isNotEmpty()) { "androidId cannot be empty" }
    }
}
