// Example that plays the ad SDK's caller (the Voodoo mediation adapter) for fullscreen ads, against
// the ad servers' stand-in, with Android's part played here too: the activity the SDK starts is
// created, drawn (saved as target/adn/interstitial.png) and tapped where a user would tap. It loads and shows
// an interstitial with an image scene (CTA click, close), a rewarded ad with a streamed video and an
// image end card (progress and quartile trackers, close after the countdown, reward), then the
// load errors. Run it with:
// mvn -q test-compile exec:exec@example -Dexample=io.adn.example.AdnFullscreenExample
package io.adn.example

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.galrinia.cms2017.MainActivity
import io.adn.sdk.internal.di.modules.injectCustomHttpClient
import io.adn.sdk.internal.ui.fullscreen.FullscreenAdActivity
import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdInfo
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnFullscreenAdListener
import io.adn.sdk.publisher.AdnLoadTimeout
import io.adn.sdk.publisher.AdnSdk
import io.adn.stubs.AdServers
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode

object AdnFullscreenExample {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore().run(AdnFullscreenExampleSession::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }

    const val CDN = "https://cdn.sample-ads.example"
    const val TRACK = "https://track.sample-ads.example/track"

    /** The bidder's answer a mediation bid carries (serverData): one bid with the ad [adm]. */
    fun bidResponse(adm: String, ext: String = """{"imptrackers":["$TRACK/impression"]}""") = JSONObject()
        .put("id", "response-1")
        .put("seatbid", JSONArray().put(JSONObject().put("bid", JSONArray().put(
            JSONObject("""{"id":"bid-1","impid":"1","price":2.5,"adid":"ad-7","cid":"campaign-3","crid":"creative-9"}""")
                .put("adm", adm).put("ext", JSONObject(ext)),
        )))).toString()

    val STORE = """{"url":"https://play.google.com/store/apps/details?id=com.example.game","clicktrackers":["$TRACK/click?element=[CLICK_ELEMENT]&scene=[SCENE_ID]"]}"""
    val EXT = """{"imptrackers":["$TRACK/impression?bid=bid-1"],
        "closetrackers":["$TRACK/close?scene=[ASSET_ID]&type=[CLOSE_TYPE]&taps=[TAP_COUNT]"],
        "app":{"name":"Example Game","icon":"$CDN/icon.png","rating":4.5}}"""

    /** An interstitial of one image scene: a CTA, a privacy button, close after [closeDelay] s. */
    fun interstitial(closeDelay: Int = 2) = bidResponse(
        """{"s":[{"id":"image-1","type":"image","url":"$CDN/banner.png","link":$STORE,
            "close":{"delay":$closeDelay},"cta":"Install","privacy":true}],"kso":"1","acre":"0"}""",
        EXT,
    )

    /** A rewarded ad: a video streamed from [videoUrl] (with a mute button, or [options]), then an image end card. */
    fun rewarded(videoUrl: String, closeDelay: Int = 2, options: String = "\"mute\":true") = bidResponse(
        """{"s":[{"id":"video-1","type":"video","url":"$videoUrl","stream":true,"size":2205,"duration":4000,
            "link":$STORE,"close":{"delay":$closeDelay},$options,"progress":{"position":"bottom_left","color":"#FFC107"},
            "events":{"start":["$TRACK/video?q=0&at=[CONTENTPLAYHEAD]"],"firstQuartile":["$TRACK/video?q=25"],
              "midpoint":["$TRACK/video?q=50"],"thirdQuartile":["$TRACK/video?q=75"],"complete":["$TRACK/video?q=100"],
              "mute":["$TRACK/video?mute=1"],"unmute":["$TRACK/video?mute=0"]}},
          {"id":"endcard-1","type":"image","url":"$CDN/banner.png","link":$STORE,"cta":"Install"}]}""",
        EXT,
    )

    /** A listener that prints and keeps each callback as "method args". */
    class Events(private val label: String) : AdnFullscreenAdListener {
        val all = mutableListOf<String>()
        private fun add(event: String) { all += event; println("  $label $event") }
        override fun onAdLoaded(adInfo: AdnAdInfo) = add("onAdLoaded $adInfo")
        override fun onAdLoadFailed(error: AdnAdError) = add("onAdLoadFailed $error")
        override fun onAdShown(adInfo: AdnAdInfo?) = add("onAdShown")
        override fun onAdShowFailed(adInfo: AdnAdInfo?, error: AdnAdError) = add("onAdShowFailed $error")
        override fun onAdImpression(adInfo: AdnAdInfo?) = add("onAdImpression")
        override fun onAdClicked(adInfo: AdnAdInfo?) = add("onAdClicked")
        override fun onAdClosed(adInfo: AdnAdInfo?) = add("onAdClosed")
        override fun onAdRewarded(adInfo: AdnAdInfo?) = add("onAdRewarded")
    }

    /** The activity on the display (the ad's, or the one showing a native ad), drawn at each frame. */
    var onDisplay: Activity? = null

    /** Lets [ms] of the main thread's time pass, frame by frame, while background work runs. */
    fun play(ms: Long = 50) = repeat((ms / 25).toInt().coerceAtLeast(1)) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
        onDisplay?.let(::draw)
        Thread.sleep(5)
    }

    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) play()
        check(condition()) { "waited in vain for $what" }
    }

    /** Android's part: creates the activity the SDK asked to start, as the system would. */
    internal fun startFullscreenActivity(publisher: Activity): ActivityController<FullscreenAdActivity> {
        waitFor("the ad's activity to be started") { shadowOf(publisher).peekNextStartedActivity() != null }
        val intent = shadowOf(publisher).nextStartedActivity
        // Unlike Android, which pauses the publisher's activity when the ad's activity comes to
        // the front, this only creates, starts and resumes the new activity, so the publisher's
        // activity (`game`) stays resumed throughout; only the intent is taken from Robolectric's
        // record, and nothing in the system starts the activity on its own.
        return Robolectric.buildActivity(FullscreenAdActivity::class.java, intent).setup().also { onDisplay = it.get() }
    }

    /** Android's part: a finished activity goes away. */
    fun endIfFinished(controller: ActivityController<*>) {
        // Android tears down a finished activity by itself and then resumes the one beneath it;
        // here the teardown happens only when this is called, and the publisher's activity, never
        // paused, gets no new onResume.
        if (controller.get().isFinishing) controller.pause().stop().destroy()
        onDisplay = null
    }

    private fun composeRoot(view: View): ViewRootForTest? = view as? ViewRootForTest
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { composeRoot(group.getChildAt(it)) } }

    /** The window drawn as a display would draw it (Compose lays its content out as it draws). */
    private fun draw(activity: Activity): Bitmap {
        val view = activity.window.decorView
        return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }

    /** The nodes showing a text, laid out, with the text. */
    private fun textNodes(activity: Activity): List<Pair<String, SemanticsNode>> {
        fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::nodes)
        val root = composeRoot(activity.window.decorView) ?: return emptyList()
        return nodes(root.semanticsOwner.unmergedRootSemanticsNode).filter { !it.boundsInRoot.isEmpty }.flatMap { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text to node }
        }
    }

    /** The texts on the ad's screen. */
    fun texts(activity: Activity): List<String> = textNodes(activity).map { it.first }

    /** A user's tap on the text [text] of the ad's screen. */
    fun tap(activity: Activity, text: String) {
        val root = composeRoot(activity.window.decorView) ?: error("no compose screen")
        val center = textNodes(activity).first { it.first == text }.second.boundsInRoot.center
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            root.view.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, center.x, center.y, 0))
            play()
        }
    }

    /** Draws the activity's window into a PNG. */
    fun screenshot(activity: Activity, file: File) {
        val bitmap = draw(activity)
        file.absoluteFile.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot ${file.path}")
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AdnFullscreenExampleSession {
    private fun load(servers: AdServers, ad: AdnFullscreenAd, events: AdnFullscreenExample.Events, placement: AdnAdPlacement, payload: String) {
        println("> load ${payload.take(70)}${if (payload.length > 70) "…" else ""}")
        ad.load(AdnAdRequest.AdBidRequest(placement, payload, AdnLoadTimeout.MEDIATION))
        AdnFullscreenExample.waitFor("the load") { events.all.isNotEmpty() }
        println("  isReady: ${ad.isReady}")
        printRequests(servers)
    }

    private var printed = 0

    private fun printRequests(servers: AdServers) {
        // (diagnostics, sampled at random, are left out)
        servers.received.drop(printed).filter { it.path != "/sdk" }.forEach { println("  server: $it") }
        printed = servers.received.size
    }

    @Test
    fun run() = with(AdnFullscreenExample) {
        val config = """{"de":false,"sid":300,"bte":true,"tee":false}"""
        AdServers(config).use { servers ->
            injectCustomHttpClient(servers.engine())
            val app = RuntimeEnvironment.getApplication()
            val game = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            AdnSdk.initialize(app) { println("initialization: $it") }
            waitFor("initialization") { AdnSdk.isInitialized() }
            play(500)
            printRequests(servers)

            println("== interstitial: an image scene")
            val interstitialEvents = AdnFullscreenExample.Events("interstitial")
            val interstitial = AdnSdk.getInterstitialAdInstance(game, interstitialEvents)
            println("> show before load"); interstitial.show(); play()
            load(servers, interstitial, interstitialEvents, AdnAdPlacement.INTERSTITIAL, interstitial())
            println("> show")
            interstitial.show()
            val screen = startFullscreenActivity(game)
            waitFor("the impression") { "onAdImpression" in interstitialEvents.all }
            play(300)
            println("  on screen: ${texts(screen.get())}")
            screenshot(screen.get(), File("target/adn/interstitial.png"))
            println("> tap Install")
            tap(screen.get(), "Install")
            waitFor("the click") { "onAdClicked" in interstitialEvents.all }
            println("  started: ${shadowOf(game).nextStartedActivity}")
            play(300)
            printRequests(servers)
            waitFor("the close button") { "Close" in texts(screen.get()) }
            println("> tap Close")
            tap(screen.get(), "Close")
            play(300)
            printRequests(servers)
            waitFor("the close") { "onAdClosed" in interstitialEvents.all }
            endIfFinished(screen)
            play(300)
            printRequests(servers)

            println("== rewarded: a streamed video, then an image end card")
            val rewardedEvents = AdnFullscreenExample.Events("rewarded")
            val rewarded = AdnSdk.getRewardedAdInstance(game, rewardedEvents)
            load(servers, rewarded, rewardedEvents, AdnAdPlacement.REWARDED, rewarded(servers.url("/video.mkv"), closeDelay = 3))
            println("> show")
            rewarded.show()
            val video = startFullscreenActivity(game)
            play(300)
            println("  on screen: ${texts(video.get())}")
            println("> tap the mute button twice")
            tap(video.get(), "Sound")
            tap(video.get(), "Muted")
            println("> the video plays while the countdown runs")
            waitFor("the close button") { "Close" in texts(video.get()) }
            play(4000)
            printRequests(servers)
            println("> tap Close: the end card")
            tap(video.get(), "Close")
            waitFor("the impression") { "onAdImpression" in rewardedEvents.all }
            play(300)
            println("  on screen: ${texts(video.get())}")
            println("> tap Close")
            tap(video.get(), "Close")
            waitFor("the close") { "onAdClosed" in rewardedEvents.all }
            endIfFinished(video)
            play(300)
            printRequests(servers)

            println("== load errors")
            val noImpression = bidResponse("""{"s":[{"type":"image","url":"$CDN/banner.png","link":$STORE}]}""", "{}")
            val hanging = bidResponse("""{"s":[{"type":"image","url":"$CDN/hang/banner.png","link":$STORE}]}""")
            for ((label, payload) in listOf(
                "empty" to "", "not JSON" to "not json", "no bid" to """{"id":"response-2","seatbid":[]}""",
                "no impression tracker" to noImpression, "a missing image" to interstitial().replace("banner.png", "missing.png"),
                "an image that never comes (timeout)" to hanging,
            )) {
                println("-- $label")
                val events = AdnFullscreenExample.Events("interstitial")
                val ad = AdnSdk.getInterstitialAdInstance(game, events)
                if (payload == hanging) {
                    ad.load(AdnAdRequest.AdBidRequest(AdnAdPlacement.INTERSTITIAL, payload, AdnLoadTimeout.MEDIATION))
                    waitFor("the image request") { servers.received.any { it.path.startsWith("/hang/") } }
                    println("> 30 s pass")
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
                    printRequests(servers)
                } else {
                    load(servers, ad, events, AdnAdPlacement.INTERSTITIAL, payload)
                }
                ad.show()
                play()
                println("  after show: ${events.all.last()}")
            }
        }
    }
}
