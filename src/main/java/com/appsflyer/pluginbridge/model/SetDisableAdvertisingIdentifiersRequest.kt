package com.appsflyer.pluginbridge.model

/**
 * Model class for setDisableAdvertisingIdentifiers RPC request.
 *
 * Enables or disables the collection of advertising identifiers.
 *
 * @property isDisable True to disable advertising identifiers collection, false otherwise
 */
data class SetDisableAdvertisingIdentifiersRequest(
    val isDisable: Boolean,
) : RpcRequest() {
    /**
     * The flag is inverted: true turns collection off, false leaves it on.
     */
    override val methodName: String = "setDisableAdvertisingIdentifiers"
}
