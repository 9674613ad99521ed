// Stand-in for the attribution SDK (AppsFlyer's AppsFlyerLib and AFLogger) under the plugin bridge
// com.appsflyer.pluginbridge: the served SDK versions lack members the bridge calls and can't run on
// this host. Only the members the bridge calls. It keeps what the calls set (settings), the events
// logged and the listeners, answers the getters from them and calls the listeners back at once. It is
// an attribution service: nothing is sent anywhere, and purchases stay unvalidated.
package com.appsflyer

import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.util.Log
import com.appsflyer.sdk_base.logger.LogTag
import com.appsflyer.share.AFAdRevenueData
import com.appsflyer.share.AFPurchaseDetails
import com.appsflyer.share.AFPushData
import com.appsflyer.share.AppsFlyerConsent
import com.appsflyer.share.AppsFlyerConversionListener
import com.appsflyer.share.AppsFlyerInAppPurchaseValidationCallback
import com.appsflyer.share.SessionReadyListener
import com.appsflyer.share.attribution.AppsFlyerRequestListener
import com.appsflyer.share.deeplink.DeepLink
import com.appsflyer.share.deeplink.DeepLinkListener
import com.appsflyer.share.deeplink.DeepLinkResult
import com.appsflyer.share.platform_extension.PluginInfo
import org.json.JSONObject

/**
 * One shared instance keeps every setter's value in settings under its key. problem() gates start,
 * record and performDeepLinking: until init gives a dev key, or while stop(true) holds, they log
 * nothing and answer with onError(400) or a DEVELOPER_ERROR result. Each answer is built from the
 * call's arguments and the stored settings, where the real SDK asks its servers. AFLogger reads
 * its threshold from the same map, so setLogLevel and setDebugLog decide what it prints.
 */
class AppsFlyerLib {
    /** What the setters set, by the setter's name without "set". */
    val settings = LinkedHashMap<String, Any?>()

    /** The events logged (in-app events, ad revenue, invites, cross-promotion), as name and payload. */
    val events = ArrayList<Pair<String, Any?>>()

    /** Launches counted by start and logSession. */
    var launches = 0
        private set
    private var installTime = 0L
    private var context: Context? = null
    private var stopped = false
    private var sessionReady = false
    private var conversionListener: AppsFlyerConversionListener? = null
    private var sessionReadyListener: SessionReadyListener? = null
    private var deepLinkListener: DeepLinkListener? = null

    val hostName: String get() = settings["hostName"] as String? ?: "appsflyersdk.com"
    val hostPrefix: String get() = settings["hostPrefix"] as String? ?: ""

    fun init(devKey: String, listener: AppsFlyerConversionListener?, context: Context) {
        settings["devKey"] = devKey
        conversionListener = listener ?: conversionListener
        this.context = context.applicationContext
    }

    /** Why nothing can be logged now, or null. */
    private fun problem(): String? = when {
        stopped -> "the SDK is stopped"
        settings["devKey"] == null -> "init was not called with a dev key"
        else -> null
    }

    private fun ready(listener: AppsFlyerRequestListener?): Boolean {
        val problem = problem() ?: return true
        listener?.onError(400, problem)
        return false
    }

    /** A launch: the first one installs; the conversion data (an organic install) and session-ready follow. */
    fun start(listener: AppsFlyerRequestListener? = null) {
        if (!ready(listener)) return
        if (++launches == 1) installTime = System.currentTimeMillis()
        sessionReady = true
        listener?.onSuccess()
        // This is built at once with the keys status, isFirstLaunch and installTime. The real
        // SDK's conversion data comes later from its servers, under keys such as af_status and
        // is_first_launch. Here launches and installTime live only in this instance, so they start
        // again with each process.
        conversionListener?.onConversionDataSuccess(
            buildMap {
                put("status", "Organic")
                put("isFirstLaunch", launches == 1)
                put("installTime", installTime)
                settings["customerUserId"]?.let { put("customerUserId", it) }
            },
        )
        sessionReadyListener?.onSessionReady()
    }

    fun logSession(context: Context?) {
        if (ready(null)) launches++
    }

    fun onPause(context: Context) {
        // Launches are counted when they start; no session timer runs here.
    }

    fun stop(shouldStop: Boolean, context: Context) {
        stopped = shouldStop
    }

    fun isStopped() = stopped

    internal fun record(name: String, payload: Any?, listener: AppsFlyerRequestListener? = null) {
        if (!ready(listener)) return
        events += name to payload
        listener?.onSuccess()
    }

    fun logEvent(context: Context, eventName: String, eventValues: Map<String, Any>?, listener: AppsFlyerRequestListener? = null) =
        record(eventName, eventValues, listener)

    fun logAdRevenue(adRevenueData: AFAdRevenueData, additionalParameters: Map<String, Any>?) =
        record("adRevenue", listOf(adRevenueData, additionalParameters))

    fun logLocation(context: Context, latitude: Double, longitude: Double) = record("location", listOf(latitude, longitude))

    /** No validation service here: every purchase stays unvalidated. */
    fun validateAndLogInAppPurchase(
        purchaseDetails: AFPurchaseDetails,
        additionalParameters: Map<String, String>?,
        callback: AppsFlyerInAppPurchaseValidationCallback,
    ) = callback.onInAppPurchaseValidationError(
        mapOf("error" to "Purchase of ${purchaseDetails.productId} not validated: no validation service here"),
    )

    fun registerConversionListener(listener: AppsFlyerConversionListener) {
        conversionListener = listener
    }

    fun unregisterConversionListener() {
        conversionListener = null
    }

    fun registerSessionReadyListener(listener: SessionReadyListener) {
        sessionReadyListener = listener
    }

    fun unregisterSessionReadyListener() {
        sessionReadyListener = null
    }

    fun isSessionReady() = sessionReady

    fun subscribeForDeepLink(listener: DeepLinkListener) {
        deepLinkListener = listener
    }

    /**
     * The timeout is only stored: performDeepLinking never reads it and answers at once, where the
     * real SDK waits up to this time for its servers.
     */
    fun setDeepLinkTimeout(timeoutMillis: Long) = settings.set("deepLinkTimeout", timeoutMillis)

    /** Resolves a link here: one with a host is found, its query parameters in the click event. */
    fun performDeepLinking(url: String, shouldTriggerSession: Boolean) {
        val uri = Uri.parse(url)
        // The result is decided locally, from the init and stop state and whether the URL has a
        // host; the real SDK resolves links through its servers instead.
        val result = when {
            problem() != null -> DeepLinkResult(DeepLinkResult.Status.ERROR, DeepLinkResult.Error.DEVELOPER_ERROR, null)
            uri.host == null -> DeepLinkResult(DeepLinkResult.Status.NOT_FOUND, null, null)
            else -> DeepLinkResult(
                DeepLinkResult.Status.FOUND,
                null,
                DeepLink(JSONObject().put("link", url).apply { uri.queryParameterNames.forEach { put(it, uri.getQueryParameter(it)) } }),
            )
        }
        deepLinkListener?.onDeepLinking(result)
        if (shouldTriggerSession) logSession(context)
    }

    /** Reads the launching activity's link. */
    fun collectDataFromLauncherActivity(activity: Activity) {
        activity.intent?.dataString?.let { performDeepLinking(it, false) }
    }

    fun getAppsFlyerUID(context: Context): String {
        val preferences = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE)
        return preferences.getString("uid", null)
            ?: "${System.currentTimeMillis()}-${(Math.random() * Long.MAX_VALUE).toLong()}"
                .also { preferences.edit().putString("uid", it).apply() }
    }

    /**
     * This is fixed text, unlike the real method, which reports the SDK's own version.
     */
    fun getSdkVersion() = "6.17.0 (stand-in)"

    fun getOutOfStore(context: Context) = settings["outOfStore"] as String?

    /** The attribution id comes from another app that is not here. */
    fun getAttributionId(context: Context): String? = null

    fun isPreInstalledApp(context: Context) = context.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0

    fun setHost(hostPrefixName: String?, hostName: String) {
        settings["hostPrefix"] = hostPrefixName
        settings["hostName"] = hostName
    }

    fun setDebugLog(shouldEnable: Boolean) = setLogLevel(if (shouldEnable) AFLogger.LogLevel.DEBUG else AFLogger.LogLevel.NONE)

    fun setLogLevel(logLevel: AFLogger.LogLevel) = settings.set("logLevel", logLevel)

    fun clearUserPii() = listOf("userEmail", "userPhone", "userFirstName", "userLastName", "userFbLoginId").forEach(settings::remove)

    fun setUserPhone(countryCode: String, phoneNumber: String) = settings.set("userPhone", "+$countryCode $phoneNumber")

    fun setPartnerData(partnerId: String, data: Map<String, Any>) = settings.set("partnerData.$partnerId", data)

    fun setPreinstallAttribution(mediaSource: String, campaign: String, siteId: String) =
        settings.set("preinstallAttribution", mapOf("mediaSource" to mediaSource, "campaign" to campaign, "siteId" to siteId))

    fun appendParametersToDeepLinkingURL(contains: String, parameters: Map<String, String>) =
        settings.set("appendParametersToDeepLinkingURL", contains to parameters)

    fun setSharingFilterForPartners(vararg partners: String) = settings.set("sharingFilterForPartners", partners.toList())
    fun setResolveDeepLinkURLs(vararg urls: String) = settings.set("resolveDeepLinkURLs", urls.toList())
    fun setOneLinkCustomDomain(vararg domains: String) = settings.set("oneLinkCustomDomain", domains.toList())
    fun addPushNotificationDeepLinkPath(vararg path: String) = settings.set("pushNotificationDeepLinkPath", path.toList())
    fun sendPushNotificationData(pushData: AFPushData) = settings.set("pushNotificationData", pushData)
    fun updateServerUninstallToken(context: Context, token: String) = settings.set("uninstallToken", token)
    fun setPluginInfo(pluginInfo: PluginInfo) = settings.set("pluginInfo", pluginInfo)
    fun setConsentData(consent: AppsFlyerConsent) = settings.set("consentData", consent)
    fun setCustomerUserId(id: String) = settings.set("customerUserId", id)
    fun setCurrencyCode(currencyCode: String) = settings.set("currencyCode", currencyCode)
    fun setAdditionalData(customData: Map<String, Any>) = settings.set("additionalData", customData)
    fun setAppInviteOneLink(oneLinkId: String) = settings.set("appInviteOneLink", oneLinkId)
    fun setMinTimeBetweenSessions(seconds: Int) = settings.set("minTimeBetweenSessions", seconds)
    fun setOutOfStore(sourceName: String) = settings.set("outOfStore", sourceName)
    fun setUserEmail(email: String) = settings.set("userEmail", email)
    fun setUserFirstName(firstName: String) = settings.set("userFirstName", firstName)
    fun setUserLastName(lastName: String) = settings.set("userLastName", lastName)
    fun setUserFbLoginId(fbLoginId: Long) = settings.set("userFbLoginId", fbLoginId)
    fun setIsUpdate(isUpdate: Boolean) = settings.set("isUpdate", isUpdate)
    fun setAppId(appId: String) = settings.set("appId", appId)
    fun setInstallId(installId: String) = settings.set("installId", installId)
    fun setImeiData(imei: String) = settings.set("imeiData", imei)
    fun setOaidData(oaid: String) = settings.set("oaidData", oaid)
    fun setAndroidIdData(androidId: String) = settings.set("androidIdData", androidId)
    fun anonymizeUser(shouldAnonymize: Boolean) = settings.set("anonymizeUser", shouldAnonymize)
    fun setCollectAndroidID(isCollect: Boolean) = settings.set("collectAndroidID", isCollect)
    fun setDisableAdvertisingIdentifiers(isDisable: Boolean) = settings.set("disableAdvertisingIdentifiers", isDisable)
    fun setDisableNetworkData(isDisable: Boolean) = settings.set("disableNetworkData", isDisable)
    fun enableTCFDataCollection(shouldCollect: Boolean) = settings.set("enableTCFDataCollection", shouldCollect)
    fun enableFacebookDeferredApplinks(isEnabled: Boolean) = settings.set("enableFacebookDeferredApplinks", isEnabled)
    fun disableAppSetId() = settings.set("disableAppSetId", true)

    companion object {
        private val instance = AppsFlyerLib()

        @JvmStatic
        fun getInstance() = instance
    }
}

object AFLogger {
    enum class LogLevel { NONE, ERROR, WARN, INFO, DEBUG, VERBOSE }

    private val level get() = AppsFlyerLib.getInstance().settings["logLevel"] as LogLevel? ?: LogLevel.NONE

    @JvmStatic
    fun d(tag: LogTag, message: String) {
        if (level >= LogLevel.DEBUG) Log.d(tag.name, message)
    }

    @JvmStatic
    fun e(tag: LogTag, message: String, throwable: Throwable, vararg flags: Boolean) {
        if (level >= LogLevel.ERROR) Log.e(tag.name, message, throwable)
    }
}
