package com.appsflyer.pluginbridge.model

/**
 * Model class for setConsentData RPC request.
 * Configures user consent data.
 *
 * @property isUserSubjectToGDPR Whether the user is subject to GDPR (may be null)
 * @property hasConsentForDataUsage Whether the user has given consent for data usage (may be null)
 * @property hasConsentForAdsPersonalization Whether the user has given consent for ads personalization (may be null)
 * @property hasConsentForAdStorage Whether the user has given consent for ad storage (may be null)
 */
data class SetConsentDataRequest(
    val isUserSubjectToGDPR: Boolean?,
    val hasConsentForDataUsage: Boolean?,
    val hasConsentForAdsPersonalization: Boolean?,
    val hasConsentForAdStorage: Boolean?,
) : RpcRequest() {
    /**
     * Each consent flag may be null independently; nothing here fills in a default or requires any
     * flag to be set.
     */
    override val methodName: String = "setConsentData"
}
