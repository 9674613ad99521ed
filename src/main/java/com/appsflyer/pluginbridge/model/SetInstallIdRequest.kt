package com.appsflyer.pluginbridge.model

/**
 * Model class for setInstallId RPC request.
 *
 * Sets the app install ID.
 *
 * @property installId The installation ID (must not be empty)
 */
data class SetInstallIdRequest(
    val installId: String,
) : RpcRequest() {
    override val methodName: String = "setInstallId"

    init {
        // An empty installId fails construction; any non-empty string is accepted.
        require(installId.isNotEmpty()) {
            "installId cannot be empty"
        }
    }
}
