// Stand-in for the attribution SDK's value types and listeners that the plugin bridge hands to it
// (AppsFlyer's com.appsflyer.share types; see stubs/java/com/appsflyer/AppsFlyerLib.kt). Only the
// members and values the bridge and its comments name.
package com.appsflyer.share

data class AFAdRevenueData(
    val monetizationNetwork: String,
    val mediationNetwork: MediationNetwork,
    val currencyIso4217Code: String,
    val revenue: Double,
)

enum class MediationNetwork(val value: String) {
    IRONSOURCE("ironsource"),
    ADMOB("admob"),
}

data class AFPurchaseDetails(val purchaseType: AFPurchaseType, val purchaseToken: String, val productId: String)

enum class AFPurchaseType(val value: String) {
    SUBSCRIPTION("subscription"),
    ONE_TIME_PURCHASE("one_time"),
}

data class AFPushData(
    val campaign: String,
    val pid: String,
    val isRetargeting: Boolean,
    val additionalParameters: Map<String, Any>?,
)

data class AppsFlyerConsent(
    val isUserSubjectToGDPR: Boolean?,
    val hasConsentForDataUsage: Boolean?,
    val hasConsentForAdsPersonalization: Boolean?,
    val hasConsentForAdStorage: Boolean?,
)

interface AppsFlyerConversionListener {
    fun onConversionDataSuccess(conversionData: Map<String, Any>)
    fun onConversionDataFail(errorMessage: String)
}

interface AppsFlyerInAppPurchaseValidationCallback {
    fun onInAppPurchaseValidationFinished(validationResult: Map<String, Any>)
    fun onInAppPurchaseValidationError(validationError: Map<String, Any>)
}

fun interface SessionReadyListener {
    fun onSessionReady()
}
