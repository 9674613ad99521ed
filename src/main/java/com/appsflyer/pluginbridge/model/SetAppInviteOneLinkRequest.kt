package com.appsflyer.pluginbridge.model

/**
 * Model class for setAppInviteOneLink RPC request.
 *
 * Sets the OneLink ID for app invites.
 *
 * @property oneLinkId The OneLink ID to use for app invites
 */
data class SetAppInviteOneLinkRequest(
    val oneLinkId: String,
) : RpcRequest() {
    override val methodName: String = "setAppInviteOneLink"

    init {
        // An empty ID fails construction with IllegalArgumentException, so no request with a blank
        // ID is ever created.
        require(oneLinkId.isNotEmpty()) {
            "oneLinkId cannot be empty"
        }
    }
}
