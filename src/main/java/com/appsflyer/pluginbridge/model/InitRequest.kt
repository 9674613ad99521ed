/*
 * Carries the dev key for the init call and rejects an empty key at construction.
 */
package com.appsflyer.pluginbridge.model

/**
 * Initialize AppsFlyer SDK with configuration
 */
internal data class InitRequest(
    val devKey: String,
) : RpcRequest() {
    override val methodName: String = "init"

    init {
        require(devKey.isNotEmpty()) { "devKey cannot be empty" }
    }
}
