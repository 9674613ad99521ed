/*
 * Exercises each network adapter through AdUnitHost, which drives one ad unit of a given network
 * and format and records each callback as a line in events. assertEvents clears that list, runs
 * some steps, and matches the lines one to one against patterns. assertStarts covers the behaviour
 * before and during init, and assertPlays covers the load and show cycle after it. Hosts of one
 * network share that network's started SDK. So in each test the first host must be initialised
 * before any host of that network plays, and later hosts find the SDK already running.
 */
package com.ironsource.adapters

import android.app.Activity
import com.unity3d.host.AdUnitHost
import com.unity3d.host.adUnits
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The adapters as the mediation SDK drives them (the host example's AdUnitHost). A network's SDK,
 * once started, stays started, so each network is started in its own test only.
 */
@RunWith(RobolectricTestRunner::class)
class AdaptersTest {
    /**
     * A plain Activity is enough for every host, and JUnit builds a new one for each test.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Picks the first unit in adUnits with that network and format. providerName defaults to the
     * network, and a different name leaves the host without a matching adapter.
     */
    private fun host(network: String, format: String, providerName: String = network) =
        AdUnitHost(adUnits.first { it.network == network && it.format == format }, activity, providerName)

    /** The callbacks that [steps] give, each matched against a pattern in which * stands for anything. */
    private fun AdUnitHost.assertEvents(vararg expected: String, steps: AdUnitHost.() -> Unit) {
        // Clearing first keeps callbacks from earlier steps out of the count and the matching.
        events.clear()
        steps()
        // The counts must agree before any pattern is tried. If they differ, the full list of
        // events is the failure message.
        assertEquals(events.toString(), expected.size, events.size)
        // Each * becomes .* and the pieces between are escaped. For example, "onSuccess {token=*}"
        // matches "onSuccess {token=abc}", while braces and dots stay literal. matches requires
        // the whole line to fit the pattern.
        expected.zip(events).forEach { (pattern, event) ->
            assertTrue("$event !~ $pattern", Regex(pattern.split("*").joinToString(".*") { Regex.escape(it) }).matches(event))
        }
    }

    /** Before init: no token and the network's internal error on load; init needs the app keys. */
    private fun AdUnitHost.assertStarts(notStarted: String, initFailed: String) {
        // Before init, collecting a token fails, and loading a bid gives the network's own
        // not-started error.
        assertEvents("onFailure Failed to get token", notStarted) { collectBiddingData(); load("bid") }
        // init with an empty map fails with the network's missing-key message. The plain init()
        // then succeeds, and collecting a token after it works.
        assertEvents(initFailed, "onInitSuccess", "onSuccess {token=*}") { init(mapOf()); init(); collectBiddingData() }
    }

    /** Load, show, no fill, a missing key or payload, show before load and after destroy. */
    private fun AdUnitHost.assertPlays(loaded: String, shown: List<String>, noFill: String, missingKey: String, missingPayload: String, notAvailable: String) {
        // A token is collected first, so the loads that follow run against a started SDK.
        assertEvents("onSuccess {token=*}") { collectBiddingData() }
        // The steps run in this order. An empty map lacks the ad key, a null payload is missing,
        // "nofill" gets no ad, and show with nothing loaded fails.
        assertEvents(missingKey, missingPayload, noFill, notAvailable) { load("bid", mapOf()); load(null); load("nofill"); show() }
        // A good load makes the ad available, and show then reports the shown callbacks in order.
        assertEvents(loaded, *shown.toTypedArray()) { load("bid"); assertTrue(isAdAvailable()); show() }
        // Showing used up the ad. A reload is undone by destroy, so show after destroy fails
        // again.
        assertEvents(loaded, notAvailable) { assertFalse(isAdAvailable()); load("bid"); destroy(); assertFalse(isAdAvailable()); show() }
    }

    @Test
    fun biddingFailsWithoutNetworkAdapter() {
        // Ogury and Smaato word the missing-adapter failure their own way; every other network
        // gives the shared message.
        val expected = mapOf("Ogury" to "onFailure Adapter is not available", "Smaato" to "onFailure adapter is not available")
        for (unit in adUnits) {
            // With the provider name NoSuchNetwork, no unit in adUnits finds an adapter.
            AdUnitHost(unit, activity, "NoSuchNetwork").assertEvents(expected[unit.network] ?: "onFailure Network adapter is null") { collectBiddingData() }
        }
    }

    @Test
    fun chartboostInterstitialAndRewarded() {
        host("Chartboost", "Interstitial").assertStarts(
            "onAdLoadFailed ADAPTER_ERROR_TYPE_INTERNAL 7 CacheError(code=SESSION_NOT_STARTED)", "onInitFailed 508 Missing params - appID")
        // Both formats use the SDK started by the interstitial host above. Only rewarded adds
        // onAdRewarded between clicked and closed.
        for ((format, rewards) in listOf("Interstitial" to listOf(), "Rewarded" to listOf("onAdRewarded"))) {
            // No payload is a waterfall request, which finds no ad here.
            host("Chartboost", format).assertPlays("onAdLoadSuccess {creativeId=*}", listOf("onAdOpened", "onAdClicked") + rewards + "onAdClosed",
                "onAdLoadFailed ADAPTER_ERROR_TYPE_NO_FILL 6 CacheError(code=NO_AD_FOUND)",
                "onAdLoadFailed ADAPTER_ERROR_TYPE_INTERNAL 1002 Missing param - adLocation",
                "onAdLoadFailed ADAPTER_ERROR_TYPE_NO_FILL 6 CacheError(code=NO_AD_FOUND)", "onAdShowFailed 1001 Ad is not available")
        }
    }

    @Test
    fun mobileFuseRewardedAndBanner() {
        // MobileFuse initialises with an empty key map, so assertStarts, which expects
        // init(mapOf()) to fail, does not fit it. Its steps are written out here instead.
        val rewarded = host("MobileFuse", "Rewarded")
        rewarded.assertEvents("onFailure Failed to get token", "onAdLoadFailed ADAPTER_ERROR_TYPE_INTERNAL 1 SDK not initialized") {
            collectBiddingData(); load("bid")
        }
        rewarded.assertEvents("onInitSuccess") { init(mapOf()) }
        rewarded.assertPlays("onAdLoadSuccess", listOf("onAdOpened", "onAdClicked", "onAdRewarded", "onAdClosed"),
            "onAdLoadFailed ADAPTER_ERROR_TYPE_NO_FILL 1000 Rewarded ad not filled",
            "onAdLoadFailed ADAPTER_ERROR_TYPE_INTERNAL 1002 Missing params - placementId",
            "onAdLoadFailed ADAPTER_ERROR_TYPE_INTERNAL 1002 Missing params - serverData", "onAdShowFailed 1001 Ad not available")

        // The banner host uses the SDK the rewarded host started, so it returns a token straight
        // away.
        val banner = host("MobileFuse", "Banner")
        banner.assertEvents("onSuccess {token=*}",
            "onAdLoadFailed ADAPTER_ERROR_TYPE_INTERNAL 1002 Missing params - placementId",
            "onAdLoadFailed ADAPTER_ERROR_TYPE_INTERNAL 1002 Missing params - serverData",
            "onAdLoadFailed ADAPTER_ERROR_TYPE_NO_FILL 1000 Banner ad not filled") {
            // A banner has no show step, so only the token and the three failing loads are checked
            // here.
            collectBiddingData(); load("bid", mapOf()); load(null); load("nofill")
        }
        // Placed on the screen, the banner is rendered; a click on it is reported.
        banner.assertEvents("onAdLoadSuccess RenlaRixBannerAd 320x50", "onAdOpened", "onAdScreenPresented", "onAdClicked") {
            // The good load fills bannerView, and performClick on it produces the click event.
            load("bid"); bannerView!!.performClick()
        }
        // With no patterns given, no events are expected: once destroyed, a click on the old view
        // reports nothing.
        banner.assertEvents { val view = bannerView!!; destroy(); view.performClick() }
    }

    @Test
    fun oguryRewardedAndInterstitial() {
        host("Ogury", "Rewarded").assertStarts("onAdLoadFailed ADAPTER_ERROR_TYPE_INTERNAL 2000 SDK not started", "onInitFailed 508 Missing params - assetKey")
        // The SDK was started through the rewarded host, and the interstitial host in the loop
        // runs on it.
        for ((format, rewards) in listOf("Rewarded" to listOf("onAdRewarded"), "Interstitial" to listOf())) {
            host("Ogury", format).assertPlays("onAdLoadSuccess", listOf("onAdOpened", "onAdClicked") + rewards + "onAdClosed",
                "onAdLoadFailed ADAPTER_ERROR_TYPE_NO_FILL 2008 No fill",
                "onAdLoadFailed ADAPTER_ERROR_TYPE_INTERNAL 1002 Missing params - adUnitId",
                "onAdLoadFailed ADAPTER_ERROR_TYPE_INTERNAL 1002 serverData is empty", "onAdShowFailed 1001 Ad is not available")
        }
    }

    @Test
    fun smaatoRewarded() {
        val rewarded = host("Smaato", "Rewarded")
        rewarded.assertStarts("onAdLoadFailed ADAPTER_ERROR_TYPE_INTERNAL 1000 Failed to load, error = INTERNAL_ERROR",
            "onInitFailed 508 Missing params - publisherId")
        rewarded.assertPlays("onAdLoadSuccess", listOf("onAdOpened", "onAdClicked", "onAdRewarded", "onAdClosed"),
            "onAdLoadFailed ADAPTER_ERROR_TYPE_NO_FILL 1000 Failed to load, error = NO_AD_AVAILABLE",
            "onAdLoadFailed ADAPTER_ERROR_TYPE_INTERNAL 1002 Missing params - adspaceID",
            "onAdLoadFailed ADAPTER_ERROR_TYPE_INTERNAL 1002 Missing params - serverData", "onAdShowFailed 1001 Ad is not available")
        // A payload Smaato refuses gives no request.
        rewarded.assertEvents("onAdLoadFailed ADAPTER_ERROR_TYPE_INTERNAL 1000 Error while creating Smaato AdRequestParams") { load(" ") }
    }

    @Test
    fun verveRewarded() {
        val rewarded = host("Verve", "Rewarded")
        rewarded.assertStarts("onAdLoadFailed ADAPTER_ERROR_TYPE_INTERNAL 2 The SDK is not initialised", "onInitFailed 508 Missing params - appToken")
        // HyBid reports every load failure as internal, with its own code.
        rewarded.assertPlays("onAdLoadSuccess", listOf("onAdOpened", "onAdClicked", "onAdRewarded", "onAdClosed"),
            "onAdLoadFailed ADAPTER_ERROR_TYPE_INTERNAL 1 No fill",
            "onAdLoadFailed ADAPTER_ERROR_TYPE_INTERNAL 1002 Missing params - zoneId",
            "onAdLoadFailed ADAPTER_ERROR_TYPE_INTERNAL 1002 Missing params - serverData", "onAdShowFailed 1001 Ad is not available")
    }
}
