/*
 * Exercises AppsFlyerRpcHandler by feeding it JSON requests naming a method and its params. Each
 * test checks the RpcResponse returned, the notifications pushed through the callback, and what
 * the passed AppsFlyerLib recorded in settings, events and launches. Errors come back as codes:
 * 404 for an unknown method, 422 for bad JSON or failed argument checks, 400 for a call in the
 * wrong state, 500 for a refused purchase validation. Each notification is parsed into a
 * JSONObject in events, so tests read its event, origin and data fields.
 */
package com.appsflyer.pluginbridge

import android.content.Context
import com.appsflyer.AFLogger
import com.appsflyer.AppsFlyerLib
import com.appsflyer.pluginbridge.handler.AppsFlyerRpcHandler
import com.appsflyer.pluginbridge.model.RpcResponse
import com.appsflyer.share.AppsFlyerConsent
import com.appsflyer.share.MediationNetwork
import com.appsflyer.share.platform_extension.Plugin
import com.appsflyer.share.platform_extension.PluginInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppsFlyerRpcHandlerTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val lib = AppsFlyerLib()
    private val events = ArrayList<JSONObject>()
    /**
     * A var because the push test rebuilds it without lib; that handler's calls then land on
     * AppsFlyerLib.getInstance().
     */
    private var rpc = AppsFlyerRpcHandler({ context }, { events += JSONObject(it) }, lib)

    /**
     * params is spliced in raw, so it must already be valid JSON. It defaults to an empty object.
     */
    private fun call(method: String, params: String = "{}") = rpc.execute("""{"method":"$method","params":$params}""")

    private fun assertVoid(vararg calls: RpcResponse) = calls.forEach { assertEquals(RpcResponse.VoidSuccess, it) }

    private fun assertError(code: Int, message: String, response: RpcResponse) {
        assertEquals(code, (response as RpcResponse.Error).code)
        // Checks only that the message contains the given text, shown as the failure text. An
        // empty string therefore checks the code alone.
        assertTrue(response.message, response.message.contains(message))
    }

    @Test
    fun dispatchAnswersUnknownMethodsBadJsonAndFailedChecksWithTheirCodes() {
        assertEquals(RpcResponse.Error(404, "Unknown or missing method: 'fly'"), call("fly"))
        // With no method key the name reads as empty.
        assertEquals(RpcResponse.Error(404, "Unknown or missing method: ''"), rpc.execute("{}"))
        assertError(422, "Invalid JSON format", rpc.execute("""{"method":"""))
        // A top-level array is refused as JSON just like a truncated object.
        assertError(422, "Invalid JSON format", rpc.execute("[]"))
        assertEquals(RpcResponse.Error(422, "devKey cannot be empty"), call("init"))
        assertEquals(RpcResponse.Error(422, "eventName too long (max 255)"), call("logEvent", """{"eventName":"${"e".repeat(256)}"}"""))
        // 256 characters fail and 255 pass, so the limit of 255 is inclusive.
        assertVoid(call("logEvent", """{"eventName":"${"e".repeat(255)}"}"""))
        assertError(422, "latitude", call("logLocation", """{"latitude":90.5,"longitude":0}"""))
    }

    @Test
    fun lifecycleStartsAfterInitAndStops() {
        // start before init is refused with 400.
        assertError(400, "init", call("start", """{"awaitResponse":true}"""))
        assertVoid(call("init", """{"devKey":"key"}"""), call("start", """{"awaitResponse":true}"""), call("start"), call("logSession"), call("onPause"))
        // After the five void calls, lib.launches is 3 and devKey holds the init key.
        assertEquals(3, lib.launches)
        assertEquals("key", lib.settings["devKey"])
        assertEquals(RpcResponse.Success(false), call("isStopped"))
        assertVoid(call("stop"))
        assertEquals(RpcResponse.Success(true), call("isStopped"))
        // Once stopped, start is refused again with 400. stop with shouldStop false lifts that,
        // and start succeeds.
        assertError(400, "stopped", call("start", """{"awaitResponse":true}"""))
        assertVoid(call("stop", """{"shouldStop":false}"""), call("start", """{"awaitResponse":true}"""))
        // The context is the Application, not an Activity, so this is refused.
        assertError(422, "requires an Activity", call("collectDataFromLauncherActivity"))
    }

    @Test
    fun conversionDataReachesTheNotifierUntilUnregistered() {
        // Listener and customer id may be set before init. The id shows up in the conversion data
        // sent on start.
        assertVoid(call("registerConversionListener"), call("setCustomerUserId", """{"customerId":"p1"}"""))
        call("init", """{"devKey":"key"}""")
        call("start")
        assertEquals(1, events.size)
        assertEquals("onConversionDataSuccess", events[0].getString("event"))
        assertEquals("android", events[0].getString("origin"))
        val data = events[0].getJSONObject("data")
        assertEquals("Organic", data.getString("status"))
        assertTrue(data.getBoolean("isFirstLaunch"))
        assertEquals("p1", data.getString("customerUserId"))
        assertVoid(call("unregisterConversionListener"))
        call("start")
        // Unregistered, a further start adds no event.
        assertEquals(1, events.size)
    }

    @Test
    fun sessionReadyFiresAfterStart() {
        assertVoid(call("registerSessionReadyListener"), call("init", """{"devKey":"key"}"""))
        assertEquals(RpcResponse.Success(false), call("isSessionReady"))
        call("start")
        assertEquals(listOf("onSessionReady"), events.map { it.getString("event") })
        // onSessionReady carries null data, and isSessionReady turns true only after start.
        assertTrue(events[0].isNull("data"))
        assertEquals(RpcResponse.Success(true), call("isSessionReady"))
        assertVoid(call("unregisterSessionReadyListener"))
        call("start")
        assertEquals(1, events.size)
    }

    @Test
    fun eventsAndAdRevenueAreLogged() {
        call("init", """{"devKey":"key"}""")
        assertVoid(call("logEvent", """{"eventName":"level_up","eventValues":{"level":3,"loot":["sword",{"rare":true}]},"awaitResponse":true}"""))
        // Nested eventValues become Kotlin maps and lists, with 3 as an Int.
        assertEquals("level_up" to mapOf("level" to 3, "loot" to listOf("sword", mapOf("rare" to true))), lib.events[0])
        assertVoid(call("logAdRevenue", """{"monetizationNetwork":"ads","mediationNetwork":"IronSource","currencyIso4217Code":"USD","revenue":0.5}"""))
        // The logged value is a list of the revenue data and the extra parameters, here null since
        // none were sent.
        val (data, parameters) = lib.events[1].second as List<*>
        // IronSource is accepted though the valid values in the error list it in lowercase.
        assertEquals(MediationNetwork.IRONSOURCE, (data as com.appsflyer.share.AFAdRevenueData).mediationNetwork)
        assertEquals(0.5, data.revenue, 0.0)
        assertNull(parameters)
        assertError(422, "Unknown mediationNetwork: nowhere. Valid values: [ironsource", call("logAdRevenue", """{"monetizationNetwork":"ads","mediationNetwork":"nowhere","currencyIso4217Code":"USD"}"""))
        // The refused revenue call logs nothing, so only two events exist.
        assertEquals(2, lib.events.size)
    }

    @Test
    fun purchaseValidationAnswersUnvalidated() {
        call("init", """{"devKey":"key"}""")
        // "OneTime" names the one-time type, so the stand-in's refusal comes back, not a 422
        assertError(500, "not validated", call("validateAndLogInAppPurchase", """{"purchaseType":"OneTime","purchaseToken":"t","productId":"coins"}"""))
        assertError(422, "Unknown purchaseType: gift", call("validateAndLogInAppPurchase", """{"purchaseType":"gift","purchaseToken":"t","productId":"coins"}"""))
        // Neither the refused validation nor the unknown type logs an event.
        assertTrue(lib.events.isEmpty())
    }

    @Test
    fun identityAndPrivacySettersReachTheSdk() {
        assertVoid(
            call("setCustomerUserId", """{"customerId":"p1"}"""),
            call("setUserEmail", """{"email":"a@b.c"}"""),
            call("setUserPhone", """{"countryCode":"49","phoneNumber":"170"}"""),
            call("setUserLastName", """{"lastName":"L"}"""),
            call("setUserFbLoginId", """{"fbLoginId":"77"}"""),
        )
        // The Facebook login id given as the string 77 is stored as the Long 77.
        assertEquals(77L, lib.settings["userFbLoginId"])
        assertVoid(call("clearUserPii"))
        // clearUserPii removes email, phone, last name and Facebook id, and keeps only
        // customerUserId.
        assertEquals(listOf("customerUserId"), lib.settings.keys.toList())
        assertVoid(
            call("setConsentData", """{"isUserSubjectToGDPR":true,"hasConsentForDataUsage":false}"""),
            call("setSharingFilterForPartners", """{"partners":["a","b"]}"""),
            call("setPartnerData", """{"partnerId":"p","data":{"k":1}}"""),
            call("setOaidData", """{"oaid":"o"}"""),
            call("setDisableAdvertisingIdentifiers", """{"isDisable":true}"""),
        )
        // The two fields not sent stay null in the consent.
        assertEquals(AppsFlyerConsent(true, false, null, null), lib.settings["consentData"])
        assertEquals(listOf("a", "b"), lib.settings["sharingFilterForPartners"])
        // Partner data is stored under partnerData plus the partner id.
        assertEquals(mapOf("k" to 1), lib.settings["partnerData.p"])
        assertEquals(true, lib.settings["disableAdvertisingIdentifiers"])
        assertError(422, "", call("setImeiData"))
    }

    @Test
    fun configurationShowsInTheStateQueries() {
        // With no setHost the host name is appsflyersdk.com.
        assertEquals(RpcResponse.Success("appsflyersdk.com"), call("getHostName"))
        assertVoid(
            call("setHost", """{"hostPrefixName":"eu","hostName":"example.com"}"""),
            call("setOutOfStore", """{"sourceName":"side"}"""),
            call("setLogLevel", """{"logLevel":"debug"}"""),
            call("setPluginInfo", """{"plugin":"android_unity","pluginVersion":"1.0"}"""),
        )
        assertEquals(RpcResponse.Success("example.com"), call("getHostName"))
        assertEquals(RpcResponse.Success("eu"), call("getHostPrefix"))
        assertEquals(RpcResponse.Success("side"), call("getOutOfStore"))
        assertEquals(AFLogger.LogLevel.DEBUG, lib.settings["logLevel"])
        assertEquals(PluginInfo(Plugin.UNITY, "1.0"), lib.settings["pluginInfo"])
        assertVoid(call("isDebug"))
        // isDebug answers void and leaves the log level at NONE.
        assertEquals(AFLogger.LogLevel.NONE, lib.settings["logLevel"])
        assertError(422, "Unknown logLevel: warning", call("setLogLevel", """{"logLevel":"warning"}"""))
        assertError(422, "Unknown plugin: cobol", call("setPluginInfo", """{"plugin":"cobol","pluginVersion":"1"}"""))
        val uid = (call("getAppsFlyerUID") as RpcResponse.Success<*>).result
        // A fresh handler with a new AppsFlyerLib returns the same UID, so it does not come from
        // lib.
        assertEquals(RpcResponse.Success(uid), AppsFlyerRpcHandler({ context }, {}, AppsFlyerLib()).execute("""{"method":"getAppsFlyerUID"}"""))
        assertEquals(RpcResponse.Success(false), call("isPreInstalledApp"))
        assertEquals(RpcResponse.Success(null), call("getAttributionId"))
    }

    @Test
    fun deepLinksReachTheSubscriberUntilUnsubscribed() {
        call("init", """{"devKey":"key"}""")
        assertVoid(call("subscribeForDeepLink"), call("setDeepLinkTimeout", """{"timeout":3000}"""))
        assertVoid(call("performDeepLinking", """{"url":"https://go.example.com/o?deep_link_value=offer7","shouldTriggerSession":true}"""))
        assertEquals(3000L, lib.settings["deepLinkTimeout"])
        // shouldTriggerSession true adds one launch.
        assertEquals(1, lib.launches)
        val data = events.single().getJSONObject("data")
        assertEquals("onDeepLinking", events[0].getString("event"))
        assertEquals("FOUND", data.getString("status"))
        // deepLink is itself a JSON string holding the URL's deep_link_value.
        assertEquals("offer7", JSONObject(data.getString("deepLink")).getString("deep_link_value"))
        assertVoid(call("unsubscribeForDeepLink"), call("performDeepLinking", """{"url":"https://go.example.com/o"}"""))
        // Unsubscribed, the second deep link sends no event.
        assertEquals(1, events.size)
        assertError(422, "", call("setResolveDeepLinkURLs", """{"urls":[]}"""))
    }

    @Test
    fun pushInvitesCrossPromotionAndLocation() {
        rpc = AppsFlyerRpcHandler({ context }, { events += JSONObject(it) })
        val sdk = AppsFlyerLib.getInstance()
        assertVoid(
            call("init", """{"devKey":"key"}"""),
            call("sendPushNotificationData", """{"campaign":"c","pid":"p","isRetargeting":true}"""),
            call("updateServerUninstallToken", """{"token":"t"}"""),
            call("setAppInviteOneLink", """{"oneLinkId":"AbCd"}"""),
        )
        assertEquals("t", sdk.settings["uninstallToken"])
        val link = (call("generateInviteLink", """{"channel":"mail","campaign":"","userParams":{"level":"3"}}""") as RpcResponse.Success<*>).result as String
        // The link is built on the OneLink id given earlier. It carries channel and user params,
        // and the empty campaign is left out.
        assertTrue(link, link.startsWith("https://onelink.me/AbCd?") && "channel=mail" in link && "level=3" in link && "campaign" !in link)
        // awaitResponse false returns the same link.
        assertEquals(RpcResponse.Success(link), call("generateInviteLink", """{"channel":"mail","awaitResponse":false,"userParams":{"level":"3"}}"""))
        assertVoid(
            call("logInvite", """{"channel":"mail"}"""),
            call("logCrossPromoteImpression", """{"appId":"com.other","campaign":"house"}"""),
            call("logAndOpenStore", """{"promotedAppId":"com.other","campaign":"house"}"""),
            call("logLocation", """{"latitude":52.5,"longitude":13.4}"""),
        )
        // logAndOpenStore starts a market URL for the promoted app.
        assertEquals("market://details?id=com.other", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
        assertEquals(listOf("invite", "crossPromoteImpression", "crossPromoteClick", "location"), sdk.events.takeLast(4).map { it.first })
    }
}
