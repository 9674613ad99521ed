package com.appsflyer.pluginbridge.model

/**
 * Model class for setDisableNetworkData RPC request.
 *
 * Enables or disables the collection of network-related data.
 *
 * @property isDisable True to disable network data collection, false otherwise
 */
data class SetDisableNetworkDataRequest(
    val isDisable: Boolean,
) : RpcRequest() {
    /**
     * As with advertising identifiers, true disables collection and false enables it.
     */
    override val methodName: String = "setDisableNetworkData"
}
