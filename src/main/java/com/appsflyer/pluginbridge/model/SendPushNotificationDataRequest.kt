/*
 * The sendPushNotificationData RPC request, carrying a campaign, a pid, a retargeting flag and
 * optional extra parameters.
 */
package com.appsflyer.pluginbridge.model

data class SendPushNotificationDataRequest(
    val campaign: String,
    val pid: String,
    val isRetargeting: Boolean,
    val additionalParameters: Map<String, Any>?,
) : RpcRequest() {
    override val methodName = "sendPushNotificationData"

    /**
     * campaign is checked before pid, and either one being empty throws. additionalParameters may
     * still be null.
     */
    init {
        require(campaign.isNotEmpty()) { "campaign cannot be empty" }
        require(pid.isNotEmpty()) { "pid cannot be empty" }
    }
}
