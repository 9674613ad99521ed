package com.appsflyer.pluginbridge.model

/**
 * Sets the partners for the sharing filter
 */
data class SetSharingFilterForPartnersRequest(
    val partners: List<String>
) : RpcRequest(id = null) {
    /**
     * No init check, so an empty partners list is allowed, unlike the other list requests.
     */
    override val methodName: String = "setSharingFilterForPartners"
}
