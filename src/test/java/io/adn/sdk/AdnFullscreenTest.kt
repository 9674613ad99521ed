/*
 * Runs the ad SDK's fullscreen ads against local ad servers that record every request they
 * receive, both through the public API and through the mediation adapter host. A load takes a bid
 * payload built by the example's helpers, waits for the first listener event, and returns the ad
 * with its recorded events. Showing starts the ad's activity, which the tests draw, tap and
 * finish. Tracker hits are checked by waiting for a matching request since the test began. Further
 * tests call the tracker, error mapping and payload loading directly.
 */
package io.adn.sdk

import android.app.Activity
import android.os.Looper
import com.unity3d.host.AdUnit
import com.unity3d.host.AdUnitHost
import com.ironsource.adapters.voodoo.VoodooAdapter
import com.ironsource.environment.ContextProvider
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import io.adn.example.AdnFullscreenExample
import io.adn.example.AdnFullscreenExample.CDN
import io.adn.example.AdnFullscreenExample.EXT
import io.adn.example.AdnFullscreenExample.Events
import io.adn.example.AdnFullscreenExample.STORE
import io.adn.example.AdnFullscreenExample.bidResponse
import io.adn.example.AdnFullscreenExample.endIfFinished
import io.adn.example.AdnFullscreenExample.interstitial
import io.adn.example.AdnFullscreenExample.play
import io.adn.example.AdnFullscreenExample.rewarded
import io.adn.example.AdnFullscreenExample.startFullscreenActivity
import io.adn.example.AdnFullscreenExample.tap
import io.adn.example.AdnFullscreenExample.texts
import io.adn.example.AdnFullscreenExample.waitFor
import io.adn.sdk.internal.data.api.remote.HttpRequestException
import io.adn.sdk.internal.data.parser.AdJsonParser
import io.adn.sdk.internal.data.parser.videoTracking
import io.adn.sdk.internal.data.repository.AdTrackerSenderImpl
import io.adn.sdk.internal.data.repository.AdVideoTrackerImpl
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.diagnostic.NoOpDiagnosticReporterImpl
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.toAdException
import io.adn.sdk.internal.domain.model.ad.AdLink
import io.adn.sdk.internal.domain.model.ad.AdVideoTracking
import io.adn.sdk.internal.domain.model.ad.CloseConfig
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.HtmlContent
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.ui.CloseButtonType
import io.adn.sdk.internal.domain.repository.AdTrackerSender
import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdInfo
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnLoadTimeout
import io.adn.sdk.publisher.AdnSdk
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Fullscreen ads through the public API and through the Voodoo adapters, with the ad's activity
 * created, drawn and tapped as Android and a user would (the example's helpers).
 */
@RunWith(RobolectricTestRunner::class)
class AdnFullscreenTest {
    /**
     * The servers are shared across tests, so received keeps every earlier test's requests. seen
     * marks where this test's requests begin.
     */
    private val servers = AdnTesting.servers
    private lateinit var game: Activity
    private var seen = 0

    @Before
    fun setUp() {
        AdnTesting.initializeOnce()
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        seen = servers.received.size
    }

    /** Compose's main-thread dispatcher outlives the test: what the test's end posted to it must run now. */
    @After
    fun tearDown() = play(300)

    /** The requests to the ad servers since the test began. */
    private fun requests() = servers.received.drop(seen).map { it.host + it.path }

    /**
     * Waits until any request since the test began starts with the given host, path and query
     * prefix, so trailing parameters such as a varying playhead value need not match.
     */
    private fun hit(request: String) = waitFor(request) { requests().any { it.startsWith(request) } }

    private fun load(placement: AdnAdPlacement, payload: String): Pair<AdnFullscreenAd, Events> {
        val events = Events(placement.value)
        // The rewarded placement gets the rewarded instance and every other placement the
        // interstitial one. Both report into the same Events.
        val ad = if (placement == AdnAdPlacement.REWARDED) AdnSdk.getRewardedAdInstance(game, events) else AdnSdk.getInterstitialAdInstance(game, events)
        ad.load(AdnAdRequest.AdBidRequest(placement, payload, AdnLoadTimeout.MEDIATION))
        // Returns once any event arrives, success or failure, so each caller checks which one it
        // was.
        waitFor("the load") { events.all.isNotEmpty() }
        return ad to events
    }

    @Test
    fun anInterstitialShowsItsImageTracksAClickAndCloses() {
        val (ad, events) = load(AdnAdPlacement.INTERSTITIAL, interstitial(closeDelay = 1))
        // A successful load yields exactly one event, carrying the ad info taken from the bid.
        assertEquals("onAdLoaded ${AdnAdInfo("ad-7", "campaign-3", "creative-9", 2.5)}", events.all.single())
        assertTrue(ad.isReady)
        ad.show()
        val screen = startFullscreenActivity(game)
        waitFor("the impression") { "onAdImpression" in events.all }
        hit("track.sample-ads.example/track/impression?bid=bid-1")
        // Until the close delay of 1 has passed, the countdown text 1 is shown and Close is not.
        assertTrue(texts(screen.get()).containsAll(listOf("Privacy", "Install", "1")))
        tap(screen.get(), "Install")
        hit("track.sample-ads.example/track/click?element=cta&scene=image-1")
        // Tapping the call to action opens the store link from the game activity, where it appears
        // as the next started activity.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game", shadowOf(game).nextStartedActivity.dataString)
        waitFor("the close button") { "Close" in texts(screen.get()) }
        tap(screen.get(), "Close")
        waitFor("the close") { "onAdClosed" in events.all }
        assertTrue(screen.get().isFinishing)
        endIfFinished(screen)
        // The close tracker carries the scene id, the close type user and a tap count of zero.
        hit("track.sample-ads.example/track/close?scene=image-1&type=user&taps=0")
        // After the load event come shown, impression, click and closed, in that order. The shown
        // ad is then spent, so isReady is false.
        assertEquals(listOf("onAdShown", "onAdImpression", "onAdClicked", "onAdClosed"), events.all.drop(1))
        assertFalse(ad.isReady)
    }

    @Test
    fun aRewardedVideoPlaysThenRewardsWhenClosedAfterItsCountdown() {
        // Sound is on, so the Sound tap below mutes the ad and sends mute=1.
        AdnSdk.setAdsMuted(false)
        val (ad, events) = load(AdnAdPlacement.REWARDED, rewarded(servers.url("/video.mkv"), closeDelay = 2))
        ad.show()
        val screen = startFullscreenActivity(game)
        // After play(300) the close delay of 2 has not passed, so no Close is shown yet.
        play(300)
        assertFalse("Close" in texts(screen.get()))
        // the player, streaming through its cache, reports its progress
        hit("track.sample-ads.example/track/video?q=0&at=")
        hit("track.sample-ads.example/track/video?q=25")
        tap(screen.get(), "Sound")
        hit("track.sample-ads.example/track/video?mute=1")
        waitFor("the close button") { "Close" in texts(screen.get()) }
        // Closing the video scene moves to the end card, where the impression fires. The reward
        // comes only when the end card is closed.
        tap(screen.get(), "Close")
        // the end card
        waitFor("the impression") { "onAdImpression" in events.all }
        assertFalse("onAdRewarded" in events.all)
        tap(screen.get(), "Close")
        waitFor("the close") { "onAdClosed" in events.all }
        endIfFinished(screen)
        // The reward falls between the impression and the close, after the last scene's Close tap.
        assertEquals(listOf("onAdImpression", "onAdRewarded", "onAdClosed"), events.all.takeLast(3))
        hit("track.sample-ads.example/track/close?scene=video-1&type=user&taps=0")
    }

    @Test
    fun loadErrorsReachTheListenerAndShowDoesNothingWithoutAnAd() {
        // This scene alone, with an empty second argument to bidResponse, loads to error 105
        // below.
        val noImpression = bidResponse("""{"s":[{"type":"image","url":"$CDN/banner.png","link":$STORE}]}""", "{}")
        // Each payload must fail with its paired error as its only event: an empty or cut-off
        // string gives 103, and an empty bid list gives NoFill.
        for ((payload, error) in listOf(
            "" to AdnAdError.InternalError(103), "{" to AdnAdError.InternalError(103),
            """{"seatbid":[{"bid":[]}]}""" to AdnAdError.NoFill, noImpression to AdnAdError.InternalError(105),
            // no scene of a known type; a scene whose click leads nowhere
            bidResponse("""{"s":[{"type":"gif","url":"$CDN/banner.png"}]}""") to AdnAdError.InternalError(104),
            bidResponse("""{"s":[{"type":"image","url":"$CDN/banner.png","link":{"url":""}}]}""") to AdnAdError.InternalError(106),
        )) {
            val (ad, events) = load(AdnAdPlacement.INTERSTITIAL, payload)
            assertEquals("onAdLoadFailed $error", events.all.single())
            // Calling show after a failed load adds no event, even after play runs the queued
            // work.
            ad.show()
            play()
            assertEquals(1, events.all.size)
        }
        val events = Events("interstitial")
        val ad = AdnSdk.getInterstitialAdInstance(game, events)
        ad.show()
        // Show before any load is silent as well. The load then asks for its image under /hang/,
        // and once that request is seen the load ends in Timeout as its only event.
        ad.load(AdnAdRequest.AdBidRequest(AdnAdPlacement.INTERSTITIAL, interstitial().replace("/banner.png", "/hang/banner.png"), AdnLoadTimeout.MEDIATION))
        waitFor("the image request") { requests().any { it.contains("/hang/") } }
        // Moving the main looper 31 seconds forward makes the load time out without waiting in
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertEquals(listOf("onAdLoadFailed ${AdnAdError.Timeout}"), events.all)
        assertFalse(ad.isReady)
    }

    @Test
    fun theVoodooAdaptersLoadShowAndDestroyForTheMediationSdk() {
        for (format in listOf("Interstitial", "Rewarded")) {
            // Each format gets a host for an ad unit with the same placement id, attached to the
            // game activity.
            val host = AdUnitHost(AdUnit("Voodoo", format, mapOf("placementId" to "voodoo")), game)
            if (format == "Interstitial") {
                // no activity in front yet
                host.load("bid-response")
                // With no current activity in the context provider, the load fails with Ad is
                // null. Updating the activity lets the later loads succeed.
                assertEquals("onAdLoadFailed ADAPTER_ERROR_TYPE_INTERNAL 1000 Ad is null", host.events.last())
                ContextProvider.getInstance().updateActivity(game)
            }
            host.init()
            host.collectBiddingData()
            // After init and bidding-data collection, the last two events are init success and a
            // token. The assertion message shows both if the check fails.
            assertTrue(host.events.takeLast(2).toString(), host.events.takeLast(2)[0] == "onInitSuccess" && host.events.last().startsWith("onSuccess {token="))
            // Clearing here leaves only the load and show events for the final comparison.
            host.events.clear()
            host.load("nofill")
            host.load("bid-response")
            assertTrue(host.isAdAvailable())
            host.show()
            // A load after show succeeds again, and destroy then leaves no ad available.
            host.load("bid-response")
            host.destroy()
            assertFalse(host.isAdAvailable())
            val shown = if (format == "Rewarded") listOf("onAdOpened", "onAdRewarded", "onAdClosed") else listOf("onAdOpened", "onAdClosed")
            // The nofill load fails with the no-fill type, and both bid-response loads succeed.
            // The rewarded format adds onAdRewarded between opened and closed.
            assertEquals(listOf("onAdLoadFailed ADAPTER_ERROR_TYPE_NO_FILL 303 No fill", "onAdLoadSuccess") + shown + "onAdLoadSuccess", host.events)
        }
    }

    /**
     * Builds one image scene with an id, a store link and the call-to-action text Install <id>.
     * extra is spliced in before the closing brace, as with image("d", extra =
     * ",\"overlay\":\"blurred\"").
     */
    private fun image(id: String, file: String = "banner.png", extra: String = "") =
        """{"id":"$id","type":"image","url":"$CDN/$file","link":$STORE,"cta":"Install $id"$extra}"""

    @Test
    fun scenesFollowInOrderSkippingOneThatFailedWithAnOverlayOverTheSceneBefore() {
        // Scene b points at a missing image, so after scene a the next scene shown is c.
        val payload = bidResponse("""{"s":[${image("a")},${image("b", "missing.png")},${image("c")},${image("d", extra = ",\"overlay\":\"blurred\"")}]}""", EXT)
        val (ad, events) = load(AdnAdPlacement.INTERSTITIAL, payload)
        ad.show()
        val screen = startFullscreenActivity(game)
        waitFor("scene a") { "Install a" in texts(screen.get()) }
        // Each Close moves on to the next scene shown: from a to c, skipping b, then from c to d.
        for (next in listOf("c", "d")) {
            tap(screen.get(), "Close")
            waitFor("scene $next") { "Install $next" in texts(screen.get()) }
        }
        // the overlay lies over scene c, whose controls are gone
        assertEquals(listOf("Install d", "Close"), texts(screen.get()))
        tap(screen.get(), "Close")
        waitFor("the close") { "onAdClosed" in events.all }
        endIfFinished(screen)
        // (each tracker is sent on its own, so they may arrive in any order)
        for (close in listOf("a&type=user", "b&type=skip", "c&type=user", "d&type=user")) hit("track.sample-ads.example/track/close?scene=$close")
    }

    @Test
    fun aFinishedVideoClosesItsSceneWhenAutoCloseIsSet() {
        AdnSdk.setAdsMuted(false)
        // Autoclose is on and the close delay is 30, so the video's end, not a tap, closes the
        // video scene.
        val (ad, events) = load(AdnAdPlacement.REWARDED, rewarded(servers.url("/video.mkv"), closeDelay = 30, options = "\"autoclose\":true"))
        ad.show()
        val screen = startFullscreenActivity(game)
        // no tap: the video ends and the end card follows
        waitFor("the end card") { "onAdImpression" in events.all }
        // The close type auto marks a scene ended by its finished video.
        hit("track.sample-ads.example/track/close?scene=video-1&type=auto")
        tap(screen.get(), "Close")
        waitFor("the close") { "onAdClosed" in events.all }
        endIfFinished(screen)
    }

    @Test
    fun aRewardedAdClosedByTheSystemGivesNoReward() {
        val (ad, events) = load(AdnAdPlacement.REWARDED, interstitial())
        ad.show()
        val screen = startFullscreenActivity(game)
        waitFor("the impression") { "onAdImpression" in events.all }
        // The activity is paused, stopped and destroyed without a Close tap, so the ad still
        // closes but gives no reward.
        screen.pause().stop().destroy()
        endIfFinished(screen)
        waitFor("the close") { "onAdClosed" in events.all }
        assertFalse("onAdRewarded" in events.all)
    }

    @Test
    fun trackerMacrosAreFilledUrlEncodedAndEachProgressTrackerFiresOnce() {
        val sent = mutableListOf<String>()
        val sender = object : AdTrackerSender {
            // Records each URL with its macros instead of sending it, so the order of the trackers
            // can be checked.
            override fun track(urls: List<String>, macros: Map<String, String>) { sent += urls.map { "$it $macros" } }
        }
        // Start, midpoint and complete trackers come from a lookup, plus one time tracker at 2000.
        val tracking = videoTracking(mapOf("start" to listOf("s"), "midpoint" to listOf("m"), "complete" to listOf("c"))::get, listOf(AdVideoTracking.TimeTracker(2000, "t")))
        val tracker = AdVideoTrackerImpl("file.mkv", tracking, sender)
        // Progress 0 of 4000 fires start, and 600 fires nothing. 2100 fires midpoint and then the
        // 2000 time tracker. The repeated 2100 fires nothing again, and 4000 fires complete.
        listOf(0L, 600L, 2100L, 2100L, 4000L).forEach { tracker.trackProgress(PlaybackProgress(it, 4000)) }
        assertEquals(listOf("s", "m", "t", "c"), sent.map { it.substringBefore(" ") })
        assertTrue(sent[1], sent[1].endsWith("{CONTENTPLAYHEAD=2100, ASSETURI=file.mkv}"))
        // The real sender fills [VALUE] URL-encoded: a b&c/d becomes a+b%26c%2Fd, with the space
        // as a plus and the & and / percent-encoded.
        AdTrackerSenderImpl(SdkInjector.sdkModule.remoteDataSource, NoOpDiagnosticReporterImpl())
            .track(listOf("${AdnFullscreenExample.TRACK}/macro?v=[VALUE]"), mapOf("VALUE" to "a b&c/d"))
        hit("track.sample-ads.example/track/macro?v=a+b%26c%2Fd")
    }

    @Test
    fun errorsMapToThePublicErrorsAndTheMediationErrorTypes() {
        assertEquals(AdnAdError.NoFill, AdError.NoFillError.toExternalError())
        assertEquals(AdnAdError.Timeout, AdError.LoadTimeout.toExternalError())
        // An HTTP 500 exception becomes ServerError once it is converted to an ad exception and
        // then to the public error.
        assertEquals(AdnAdError.ServerError, HttpRequestException(500).toAdException().toExternalError())
        // InternalError values are compared through toString, so only their printed form has to
        // match.
        assertEquals(AdnAdError.InternalError(107).toString(), AdError.AssetDownloadError.toExternalError().toString())
        // The adapter maps NoFill to the no-fill type and Timeout to the internal type.
        assertEquals(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, VoodooAdapter.getLoadError(AdnAdError.NoFill))
        assertEquals(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, VoodooAdapter.getLoadError(AdnAdError.Timeout))
    }

    @Test
    fun aPayloadMapsToScenesAndVastIsReadOnlyWhereASceneSaysSo() {
        // The VAST text holds one impression, a first-quartile tracker, a progress tracker at 1.5
        // seconds, a click-through with its click tracker, and one media file.
        val vast = """<VAST><Ad><InLine><Impression>$CDN/track/vast-imp</Impression><Creatives><Creative><Linear>
            <TrackingEvents><Tracking event="firstQuartile">$CDN/q1</Tracking><Tracking event="progress" offset="00:00:01.500">$CDN/p</Tracking></TrackingEvents>
            <VideoClicks><ClickThrough>https://vast.example/click</ClickThrough><ClickTracking>$CDN/vc</ClickTracking></VideoClicks>
            <MediaFiles><MediaFile>$CDN/video.mkv</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>"""
        // Three scenes: a VAST video that closes to the store after 5, a banner-type scene, and an
        // HTML end card whose page is the VAST text.
        val adm = JSONObject().put("s", JSONArray()
            // an ad pod: only its first Ad is read
            .put(JSONObject().put("type", "vast").put("url", vast.replace("</VAST>", "<Ad><InLine><Impression>$CDN/pod-2</Impression></InLine></Ad></VAST>"))
                .put("close", JSONObject("""{"delay":5,"type":"store"}""")))
            .put(JSONObject().put("type", "banner").put("url", "$CDN/banner.png"))
            .put(JSONObject().put("id", "end").put("type", "html").put("html", vast).put("link", JSONObject(STORE)).put("endcard", true)))
        val entity = runBlocking {
            SdkInjector.sdkModule.fullscreenAdLoader.loadAd(AdJsonParser(SdkInjector.sdkModule.json).parseBidResponse(bidResponse(adm.toString())))
        }
        // Only two scenes come out of the three, indexed 0 and 1, with the banner-type scene
        // absent.
        val (video, html) = entity.scenes
        assertEquals(listOf(0, 1), entity.scenes.map { it.index })
        video as FullscreenAdScene.Video
        assertEquals("$CDN/video.mkv" to AdLink.Fullscreen("https://vast.example/click", listOf("$CDN/vc")), video.url to video.link)
        assertEquals(CloseConfig(5, CloseButtonType.GoToStore), video.config.closeConfig)
        // firstQuartile becomes a 25 percent tracker, and the progress offset 00:00:01.500 becomes
        // 1500.
        assertEquals(listOf(AdVideoTracking.PercentageTracker(25, "$CDN/q1")), video.tracking.percentageProgressTrackers)
        assertEquals(listOf(AdVideoTracking.TimeTracker(1500, "$CDN/p")), video.tracking.timeProgressTrackers)
        // The bid's own impression tracker comes first, then the VAST one. The pod's second Ad
        // adds no tracker.
        assertEquals(listOf("${AdnFullscreenExample.TRACK}/impression", "$CDN/track/vast-imp"), entity.impressionTrackers)
        // the html scene's page is its own, VAST or not
        assertEquals(HtmlContent.Embedded(vast), (html as FullscreenAdScene.Html).content)
        assertTrue(html.isEndCard)
    }
}
