package com.appsflyer.pluginbridge.model

/**
 * Model class for setCollectAndroidID RPC request.
 *
 * Enables or disables the collection of the AndroidID.
 *
 * @property isCollect True to enable AndroidID collection, false to disable
 */
data class SetCollectAndroidIDRequest(
    val isCollect: Boolean,
) : RpcRequest() {
    /**
     * The boolean is carried as-is; this class applies no default or validation to it.
     */
    override val methodName: String = "setCollectAndroidID"
}
