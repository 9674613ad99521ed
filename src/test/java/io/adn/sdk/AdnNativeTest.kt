/*
 * Drives native ads end to end under Robolectric: each test loads a bid payload through the
 * example helpers, draws it in a bare ComponentActivity playing the publisher's screen, and checks
 * the listener events, the tracker requests that reach the shared test servers and the activities
 * started by taps. Some tests replace one member of the injected SDK module, or build view models
 * and the metadata loader directly, so that a single rule (payload mapping, image visibility,
 * click routing) is checked alone. setUp must run before each test: it readies the SDK, gives the
 * example helpers the activity to display on, and marks where this test's server traffic begins.
 */
package io.adn.sdk

import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import io.adn.example.AdnFullscreenExample
import io.adn.example.AdnFullscreenExample.CDN
import io.adn.example.AdnFullscreenExample.TRACK
import io.adn.example.AdnFullscreenExample.play
import io.adn.example.AdnFullscreenExample.tap
import io.adn.example.AdnFullscreenExample.waitFor
import io.adn.example.AdnNativeExample
import io.adn.example.AdnNativeExample.NativeAdCard
import io.adn.example.AdnNativeExample.STORE
import io.adn.example.AdnNativeExample.nativeAd
import io.adn.example.AdnNativeExample.nativeAdViews
import io.adn.example.AdnNativeExample.video
import io.adn.sdk.internal.data.parser.AdJsonParser
import io.adn.sdk.internal.data.repository.AdTrackerImpl
import io.adn.sdk.internal.data.repository.NativeAdTrackerImpl
import io.adn.sdk.internal.data.service.ExternalLinkNavigator
import io.adn.sdk.internal.data.service.ExternalLinkNavigatorImpl
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.di.modules.SdkModule
import io.adn.sdk.internal.domain.diagnostic.NoOpDiagnosticReporterImpl
import io.adn.sdk.internal.domain.model.ad.AdLink
import io.adn.sdk.internal.domain.model.ad.BidExtra
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ad.NativeAdEntity
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.ad.PlayerSource
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.internal.domain.repository.AdMeasurementController
import io.adn.sdk.internal.domain.repository.AdTrackerSender
import io.adn.sdk.internal.domain.repository.AdVideoPlayer
import io.adn.sdk.internal.domain.repository.AdVideoPlayerFactory
import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementVerificationResource
import io.adn.sdk.internal.ui.nativead.MetadataAdRenderer
import io.adn.sdk.internal.ui.nativead.NativeAdMediaListener
import io.adn.sdk.internal.ui.nativead.NativeAdViewModel
import io.adn.sdk.internal.ui.nativead.NativeImageMediaViewModel
import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdInfo
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnClickElement
import io.adn.sdk.publisher.AdnLoadTimeout
import io.adn.sdk.publisher.AdnMediaScaleMode
import io.adn.sdk.publisher.AdnNativeAd
import io.adn.sdk.publisher.AdnNativeAdRenderer
import io.adn.sdk.publisher.AdnNativeInteractionHandler
import io.adn.sdk.publisher.AdnSdk
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowser
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Native ads through the public API, drawn in a publisher's activity (the example's card and
 * helpers) and tapped as a user would.
 */
@RunWith(RobolectricTestRunner::class)
class AdnNativeTest {
    /**
     * Shared by every test through AdnTesting, so its received list keeps growing from test to
     * test; seen marks where the current test's requests begin.
     */
    private val servers = AdnTesting.servers
    private lateinit var publisher: ComponentActivity
    /**
     * Number of requests the servers held before this test started; requests() drops that many, so
     * traffic from an earlier test can never satisfy a check here.
     */
    private var seen = 0

    @Before
    fun setUp() {
        // The SDK is initialized once for all tests, as AdnSdkTest's header says; every test here
        // relies on it being ready.
        AdnTesting.initializeOnce()
        // Robolectric's setup() takes the activity through create, start and resume, so content
        // set on it is laid out and can be drawn and tapped.
        publisher = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The example's fullscreen helpers present on this activity; tearDown clears it again so
        // no later test reaches a finished activity.
        AdnFullscreenExample.onDisplay = publisher
        seen = servers.received.size
    }

    /** Compose's main-thread dispatcher outlives the test: what the test's end posted to it must run now. */
    @After
    fun tearDown() {
        play(300)
        AdnFullscreenExample.onDisplay = null
    }

    /**
     * Host plus path of each request since the test began, e.g.
     * "track.sample-ads.example/track/impression?bid=bid-1"; the strings passed to hit() show that
     * the path part carries the query too.
     */
    private fun requests() = servers.received.drop(seen).map { it.host + it.path }

    /**
     * Waits until some request of this test starts with the given host and path; matching a prefix
     * lets trailing query parameters vary.
     */
    private fun hit(request: String) = waitFor(request) { requests().any { it.startsWith(request) } }

    /**
     * Returns the ad together with the example's recording listener, whose all list keeps every
     * event in arrival order; launcher is handed on to the example's load helper.
     */
    private fun load(payload: String, launcher: AdnInAppBrowserLauncher? = null): Pair<AdnNativeAd, AdnNativeExample.Events> =
        AdnNativeExample.load(publisher, payload, launcher)

    @Test
    fun aNativeAdGivesItsMetadataThenItsLoadedAssets() {
        // Filled inside the metadata callback, so it holds what getRenderingInfo returned before
        // any asset was downloaded.
        val renderers = mutableListOf<AdnNativeAdRenderer?>()
        lateinit var ad: AdnNativeAd
        // Overrides only the metadata callback to capture the renderer at that moment; calling
        // super still records the event in all.
        val events = object : AdnNativeExample.Events("native") {
            override fun onAdMetadataLoaded(adInfo: AdnAdInfo?) { renderers += ad.getRenderingInfo(); super.onAdMetadataLoaded(adInfo) }
        }
        // ad is lateinit because the listener above refers to it before it exists; the callback
        // can fire only after load, by which time ad is assigned.
        ad = AdnSdk.getNativeAdInstance(publisher, events)
        ad.load(AdnAdRequest.AdBidRequest(AdnAdPlacement.NATIVE, nativeAd(), AdnLoadTimeout.MEDIATION))
        // Exactly two events are expected, metadata then loaded, both carrying the same AdnAdInfo.
        waitFor("the load") { events.all.size == 2 }
        val info = AdnAdInfo("ad-7", "campaign-3", "creative-9", 2.5)
        assertEquals(listOf("onAdMetadataLoaded $info", "onAdLoaded $info"), events.all)
        assertTrue(ad.isReady())
        // before its media loads, the ad has its texts and the icon's address
        val metadata = renderers.single() as MetadataAdRenderer
        assertEquals(Uri.parse("$CDN/icon.png"), metadata.iconUri)
        assertNull(metadata.mainMediaView)
        // After loading, the renderer points at downloaded files instead of remote addresses.
        val renderer = ad.getRenderingInfo()!!
        assertEquals(
            listOf("Example Game", "Build a kingdom, one tile at a time.", "Install", "Example Studio", "4.5"),
            listOf(renderer.title, renderer.body, renderer.callToAction, renderer.advertiser, renderer.customData(7)),
        )
        // Both the icon and custom media asset 3 are local files once loaded, so their Uris have
        // paths that exist on disk.
        assertTrue(File(renderer.iconUri!!.path!!).isFile)
        assertTrue(File(renderer.customMedia(3)!!.path!!).isFile)
        // Width over height of the main image, 320 / 180 ≈ 1.78.
        assertEquals(320f / 180, renderer.aspectRatio)
        ad.destroy()
        // destroy makes the ad no longer ready.
        assertFalse(ad.isReady())
    }

    @Test
    fun aShownNativeAdCountsItsImpressionAndAClickOpensItsLink() {
        val (ad, events) = load(nativeAd())
        // Only drawing the card is done here; the impression follows from the ad being shown, not
        // from a call.
        publisher.setContent { NativeAdCard(ad) }
        waitFor("the impression") { "onAdImpression" in events.all }
        // Two impression trackers must both go out: the bid's own and the one given through an
        // event tracker.
        hit("track.sample-ads.example/track/impression?bid=bid-1")
        hit("track.sample-ads.example/track/impression?via=eventtracker")
        tap(publisher, "Install")
        waitFor("the click") { "onAdClicked" in events.all }
        // The click tracker's element macro is filled with cta because the tapped view is the
        // call-to-action button.
        hit("track.sample-ads.example/track/click?element=cta")
        // nextStartedActivity removes the intent it returns, so the next check reads the intent
        // started by the privacy view.
        assertEquals(STORE, shadowOf(publisher).nextStartedActivity.dataString)
        // the privacy view shows its placeholder and opens the privacy page
        val privacy = ad.getRenderingInfo()!!.privacyView as ImageView
        assertNotNull(privacy.drawable)
        privacy.performClick()
        assertEquals("https://www.adnetwork.example/privacy", shadowOf(publisher).nextStartedActivity.dataString)
        // without an in-app browser the post-click trackers are not sent
        play(300)
        assertFalse(requests().any { it.contains("postclick") })
        ad.destroy()
    }

    /** Keeps each player the SDK makes, and the calls that reach it. */
    private class Players(private val factory: AdVideoPlayerFactory) : AdVideoPlayerFactory {
        /**
         * Recorded call names, in order, e.g. "setMute true" then "release".
         */
        val calls = mutableListOf<String>()
        /**
         * The unwrapped players, kept so the test can read isDestroyed on the object the SDK
         * actually released.
         */
        val players = mutableListOf<AdVideoPlayer>()

        override fun createVideoPlayer(
            source: PlayerSource, startPositionMs: Long, isInitiallyMuted: Boolean, isInitiallyPlaying: Boolean,
            isLooping: Boolean, scaleMode: AdnMediaScaleMode, isAudioFocusEnabled: Boolean, onFirstFrameRendered: () -> Unit,
            onPlaybackStateChanged: (VideoState) -> Unit, onBufferingChanged: (Double) -> Unit,
            onProgressChanged: (PlaybackProgress) -> Unit, onError: (String) -> Unit,
        ): AdVideoPlayer {
            // The wrapped factory makes a real player, so playback and its callbacks behave as
            // usual.
            val player = factory.createVideoPlayer(
                source, startPositionMs, isInitiallyMuted, isInitiallyPlaying, isLooping, scaleMode, isAudioFocusEnabled,
                onFirstFrameRendered, onPlaybackStateChanged, onBufferingChanged, onProgressChanged, onError,
            ).also { players += it }
            // Kotlin delegation forwards every other member unchanged; setMute and release record
            // their call first and then forward it.
            return object : AdVideoPlayer by player {
                override fun setMute(isMute: Boolean) { calls += "setMute $isMute"; player.setMute(isMute) }
                override fun release() { calls += "release"; player.release() }
            }
        }
    }

    @Test
    fun aNativeVideoPlaysAndTheHandlerMutesAndReleasesItsPlayer() {
        // The module in place before the test; finally puts it back even if an assertion fails, so
        // other tests get the original factory.
        val sdk = SdkInjector.sdkModule
        val players = Players(sdk.videoPlayerFactory)
        // Copies every member of the original module except the video player factory, which
        // becomes the recording one.
        SdkInjector.sdkModule = object : SdkModule by sdk {
            override val videoPlayerFactory: AdVideoPlayerFactory = players
        }
        try {
            // The video is served by the test servers, so the quartile trackers below only fire
            // once real bytes are played.
            val (ad, _) = load(nativeAd(video(servers.url("/video.mkv"))))
            val handler = AdnNativeInteractionHandler()
            // Binds the handler to this ad; the notify calls below then act on its player.
            ad.prepareForInteraction(handler)
            val renderer = ad.getRenderingInfo()!!
            // The video's own size decides the ratio now: 640 / 360 ≈ 1.78.
            assertEquals(640f / 360, renderer.aspectRatio)
            publisher.setContentView(nativeAdViews(publisher, renderer, handler))
            // the player, streaming through its cache, reports its progress
            hit("track.sample-ads.example/track/video?q=0")
            hit("track.sample-ads.example/track/video?q=25")
            handler.notifyMuteToggle(true)
            hit("track.sample-ads.example/track/video?mute=1")
            // The call list is the failure message, so a failing run shows which calls reached the
            // player.
            assertTrue(players.calls.toString(), "setMute true" in players.calls)
            handler.notifyReleaseMediaPlayer()
            // last() checks release came after the mute, and single() below checks only one player
            // was ever made.
            assertEquals("release", players.calls.last())
            assertTrue(players.players.single().isDestroyed)
            ad.destroy()
        } finally {
            SdkInjector.sdkModule = sdk
        }
    }

    @Test
    fun aBadPayloadFailsTheLoadAndADestroyedAdIsNotTracked() {
        // "{" is not valid JSON, so the load fails with internal error 103 and no other event.
        val (_, failed) = load("{")
        assertEquals(listOf("onAdLoadFailed ${AdnAdError.InternalError(103)}"), failed.all)
        // Changing the bid id inside the tracker URLs lets each ad's impression requests be told
        // apart.
        val (destroyed, destroyedEvents) = load(nativeAd().replace("bid=bid-1", "bid=destroyed"))
        val (shown, shownEvents) = load(nativeAd().replace("bid=bid-1", "bid=shown"))
        // Destroyed before it is ever drawn, so it must not count an impression when shown.
        destroyed.destroy()
        // Compose state: assigning onScreen recomposes the same card with another ad.
        var onScreen by mutableStateOf(destroyed)
        publisher.setContent { NativeAdCard(onScreen) }
        // Gives the destroyed ad a full second on screen, time enough for any impression it would
        // track.
        play(1000)
        // the same place then shows another ad, which is tracked
        onScreen = shown
        waitFor("the impression") { "onAdImpression" in shownEvents.all }
        hit("track.sample-ads.example/track/impression?bid=shown")
        assertFalse("onAdImpression" in destroyedEvents.all)
        assertFalse(requests().any { it.contains("bid=destroyed") })
        shown.destroy()
    }

    @Test
    fun thePayloadMapsToTheAdAndItsRenderer() {
        // Inline VAST with its own impression tracker and one media file that has no width or
        // height.
        val vast = """<VAST><Ad><InLine><Impression>$TRACK/vast</Impression><Creatives><Creative><Linear>
            <MediaFiles><MediaFile>$CDN/video.mkv</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>"""
        // adm is JSON text stored as a string in seatbid[0].bid[0], so it is parsed a second time
        // to edit it.
        val adm = JSONObject(JSONObject(nativeAd()).getJSONArray("seatbid").getJSONObject(0).getJSONArray("bid").getJSONObject(0).getString("adm"))
        val native = adm.getJSONObject("native")
        // an image without a type, the video (the main media, whatever its place), an asset of no known kind
        native.getJSONArray("assets").put(JSONObject("""{"id":8,"img":{"url":"$CDN/banner.png"}}"""))
            .put(JSONObject().put("id", 9).put("video", JSONObject().put("vasttag", vast))).put(JSONObject("""{"id":10}"""))
        // Makes the link ask for the in-app browser, which shows as true in the link compared
        // below.
        native.put("ext", JSONObject("""{"openinappbrowser":true}"""))
        val sdk = SdkInjector.sdkModule
        // loadMetadata suspends, so runBlocking waits for it; the bid response is rebuilt around
        // the edited adm.
        val metadata = runBlocking {
            sdk.nativeAdLoader.loadMetadata(AdJsonParser(sdk.json).parseBidResponse(AdnFullscreenExample.bidResponse(adm.toString(), "{}")))
        }
        // Asset 10 is dropped; asset 3 comes after 7, and the added 8 and 9 come last.
        assertEquals(listOf(1, 2, 4, 5, 6, 7, 3, 8, 9), metadata.assets.map { it.id })
        // The VAST video is the main media although it was added last; its ratio is 0f, its media
        // file giving no size.
        assertEquals(9 to 0f, metadata.mainMedia!!.id to metadata.mainMedia!!.aspectRatio)
        assertEquals(2, metadata.icon!!.id)
        // The VAST's impression tracker is appended after the two native ones.
        assertEquals(listOf("$TRACK/impression?bid=bid-1", "$TRACK/impression?via=eventtracker", "$TRACK/vast"), metadata.impressionTrackers)
        assertEquals(
            listOf(AdMeasurementVerificationResource("example.com-omid", "$CDN/omid/verification.js", "{}")),
            metadata.verificationResources,
        )
        // The click tracker keeps its [CLICK_ELEMENT] macro until a click fills it.
        assertEquals(AdLink.Native(STORE, listOf("$TRACK/click?element=[CLICK_ELEMENT]"), listOf("$TRACK/postclick"), true), metadata.link)
        // without media a renderer has no view, and a custom asset that is no text gives no data
        val renderer = MetadataAdRenderer(metadata)
        assertEquals(listOf("Example Game", "https://www.adnetwork.example/privacy"), listOf(renderer.title, metadata.privacy))
        // Asset 3 is media, not text, so it gives no custom data.
        assertNull(renderer.customData(3))
        assertNull(renderer.privacyView)
    }

    @Test
    fun anImageCountsAsSeenOnceRenderedAndMoreThanOnePercentVisible() {
        // Does nothing, so only the visibility and render rules decide when the media counts as
        // displayed.
        val noMeasurement = object : AdMeasurementController {
            override fun createAdSession(sceneType: String) = Unit
            override fun startAdSession(sceneType: String) = Unit
            override fun registerAdSessionView(view: android.view.View) = Unit
            override fun trackImpression() = Unit
            override fun trackAdClick() = Unit
            override fun trackAdLoad() = Unit
            override fun stopSession() = Unit
        }
        val model = NativeImageMediaViewModel(NativeAdAsset.Media.Image(3, "$CDN/native.png", null, 1f), noMeasurement, NoOpDiagnosticReporterImpl())
        var displayed = 0
        model.setListener(object : NativeAdMediaListener { override fun onMediaDisplayed() { displayed++ } })
        // Half visible but not yet rendered: not displayed.
        model.onViewVisiblePercentChanged(0.5f)
        assertEquals(0, displayed)
        // Rendering after enough visibility fires the listener.
        model.onImageRendered()
        assertEquals(1, displayed)
        // Second model, reversed order: rendered first, then visible.
        val late = NativeImageMediaViewModel(NativeAdAsset.Media.Image(3, "$CDN/native.png", null, 1f), noMeasurement, NoOpDiagnosticReporterImpl())
        late.setListener(object : NativeAdMediaListener { override fun onMediaDisplayed() { displayed++ } })
        late.onImageRendered()
        // 1% and 0.5% are not enough; visibility must be strictly above 1%.
        for (percent in listOf(0.01f, 0.005f)) late.onViewVisiblePercentChanged(percent)
        assertEquals(1, displayed)
        // 2% fires once; the later 100% adds nothing, so each model counts once.
        for (percent in listOf(0.02f, 1f)) late.onViewVisiblePercentChanged(percent)
        assertEquals(2, displayed)
    }

    @Test
    fun aClickGoesToTheLauncherOrOutsideAsTheLinkAndThePayloadSay() {
        val done = mutableListOf<String>()
        // Records each navigation instead of starting activities; open(Uri) goes through
        // open(String).
        val navigator = object : ExternalLinkNavigator {
            override fun open(uri: Uri) = open(uri.toString())
            override fun open(url: String): Boolean { done += "external $url"; return true }
            override fun openDeeplink(url: String): Boolean { done += "deeplink $url"; return true }
        }
        val launcher = object : AdnInAppBrowserLauncher {
            override fun isInternalDeeplink(url: String) = url.startsWith("example-game://")
            override fun openInternalDeeplink(url: String) { done += "launcher $url" }
            override fun open(browser: AdnInAppBrowser) { done += "browser ${browser.url} ${browser.clickNavigationIndex}" }
        }
        val sender = object : AdTrackerSender {
            // Records the tracker URLs as given, ignoring macros, so "click" and "postclick"
            // appear verbatim.
            override fun track(urls: List<String>, macros: Map<String, String>) { done += urls }
        }
        /** What two clicks on an ad linking to [url] do: navigation, then trackers, in order. */
        fun clicks(url: String, inApp: Boolean, launcher: AdnInAppBrowserLauncher?, opener: ExternalLinkNavigator = navigator): List<String> {
            done.clear()
            // An entity carrying only the link and an impression tracker; every other field is
            // empty.
            val ad = NativeAdEntity(
                BidExtra(null, null), null, null, null, null, null, null, null, emptyList(),
                AdLink.Native(url, listOf("click"), listOf("postclick"), inApp), listOf("impression"),
            )
            val model = NativeAdViewModel(publisher, ad, null, NativeAdTrackerImpl(AdTrackerImpl(sender)), opener, launcher, NoOpDiagnosticReporterImpl())
            // Two clicks show what repeats per click and what advances, such as the in-app
            // browser's navigation index.
            repeat(2) { model.handleAdClick(AdnClickElement.Cta) }
            return done.toList()
        }
        val web = "https://www.example.com/game"
        val market = "market://details?id=com.example.game"
        // post-click trackers go with the clicks of ads that ask for the in-app browser
        assertEquals(listOf("click", "postclick", "external $web").let { it + it }, clicks(web, inApp = true, launcher = null))
        // The launcher's own deeplink goes to the launcher, with no post-click tracker since
        // in-app is off.
        assertEquals(listOf("click", "launcher example-game://rewards").let { it + it }, clicks("example-game://rewards", false, launcher))
        // A market link opens as a deeplink even when in-app is requested, though post-click
        // trackers are sent.
        assertEquals(listOf("click", "postclick", "deeplink $market").let { it + it }, clicks(market, true, launcher))
        // In-app off: only the click tracker, then an external open.
        assertEquals(listOf("click", "external $web").let { it + it }, clicks(web, false, launcher))
        // In-app with a launcher: the browser gets the link, with clickNavigationIndex 0 for the
        // first click and 1 for the second.
        assertEquals(listOf("click", "postclick", "browser $web 0", "click", "postclick", "browser $web 1"), clicks(web, true, launcher))
        // an intent link opens as a browser would open it, never as a component of the app that it names
        clicks("intent://rewards#Intent;scheme=example-game;component=${publisher.packageName}/.Hidden;end", false, launcher, ExternalLinkNavigatorImpl(publisher))
        val started = shadowOf(publisher).nextStartedActivity
        // The intent's scheme and data become the link, the named component is dropped, and the
        // intent is marked browsable.
        assertEquals(listOf("example-game://rewards", null, true), listOf(started.dataString, started.component, started.hasCategory(Intent.CATEGORY_BROWSABLE)))
    }
}
