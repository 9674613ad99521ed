package com.appsflyer.pluginbridge.model

/**
 * Model class for setImeiData RPC request.
 *
 * Sets the IMEI (International Mobile Equipment Identity) of the device.
 *
 * @property imei The IMEI number (must not be empty)
 */
data class SetImeiDataRequest(
    val imei: String,
) : RpcRequest() {
    override val methodName: String = "setImeiData"

    init {
        // Only emptiness is checked; no IMEI length or digit format is enforced.
        require(imei.isNotEmpty()) {
            "imei cannot be empty"
        }
    }
}
