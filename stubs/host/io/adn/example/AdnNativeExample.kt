// Example that plays a publisher app showing the ad SDK's native ads, against the ad servers'
// stand-in: it loads a native ad with an image and draws it with AdnNativeAdContainer (Compose;
// the screen is saved as target/adn/native.png), taps its CTA and its privacy view, opens a click
// in the publisher's in-app browser, draws a native video ad from getRenderingInfo()'s views
// (mute toggle, player release), then the load errors and an ad destroyed before it was seen.
// Run it with:
// mvn -q test-compile exec:exec@example -Dexample=io.adn.example.AdnNativeExample
package io.adn.example

import android.graphics.Color as AndroidColor
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage
import io.adn.example.AdnFullscreenExample.CDN
import io.adn.example.AdnFullscreenExample.TRACK
import io.adn.example.AdnFullscreenExample.bidResponse
import io.adn.example.AdnFullscreenExample.play
import io.adn.example.AdnFullscreenExample.waitFor
import io.adn.sdk.internal.di.modules.injectCustomHttpClient
import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdInfo
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnClickElement
import io.adn.sdk.publisher.AdnLoadTimeout
import io.adn.sdk.publisher.AdnNativeAd
import io.adn.sdk.publisher.AdnNativeAdContainer
import io.adn.sdk.publisher.AdnNativeAdListener
import io.adn.sdk.publisher.AdnNativeAdRenderer
import io.adn.sdk.publisher.AdnNativeInteractionHandler
import io.adn.sdk.publisher.AdnNativeMediaOptions
import io.adn.sdk.publisher.AdnSdk
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowser
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher
import io.adn.stubs.AdServers
import java.io.File
import kotlin.system.exitProcess
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

object AdnNativeExample {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore().run(AdnNativeExampleSession::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }

    const val STORE = "https://play.google.com/store/apps/details?id=com.example.game"

    /** A native ad (OpenRTB Native 1.2 response) whose main media is [media]; [native] adds keys to it. */
    fun nativeAd(
        media: JSONObject? = JSONObject("""{"id":3,"img":{"type":3,"url":"$CDN/native.png","w":320,"h":180}}"""),
        native: String = "{}",
    ): String {
        val assets = JSONArray("""[{"id":1,"title":{"text":"Example Game"}},
            {"id":2,"img":{"type":1,"url":"$CDN/icon.png","w":96,"h":96}},
            {"id":4,"data":{"type":2,"value":"Build a kingdom, one tile at a time."}},
            {"id":5,"data":{"type":12,"value":"Install"}},
            {"id":6,"data":{"type":1,"value":"Example Studio"}},
            {"id":7,"data":{"value":"4.5"}}]""")
        media?.let(assets::put)
        val ad = JSONObject("""{"ver":"1.2",
            "link":{"url":"$STORE","clicktrackers":["$TRACK/click?element=[CLICK_ELEMENT]"],"postclicktrackers":["$TRACK/postclick"]},
            "imptrackers":["$TRACK/impression?bid=bid-1"],
            "eventtrackers":[{"event":1,"method":1,"url":"$TRACK/impression?via=eventtracker"},
              {"event":1,"method":2,"url":"$CDN/omid/verification.js","ext":{"vendorKey":"example.com-omid","params":"{}"}}],
            "privacy":"https://www.adnetwork.example/privacy"}""").put("assets", assets)
        JSONObject(native).let { extra -> extra.keys().forEach { ad.put(it, extra.get(it)) } }
        return bidResponse(JSONObject().put("native", ad).toString(), "{}")
    }

    /** A video asset: a VAST document, inline, whose video is streamed from [videoUrl]. */
    fun video(videoUrl: String) = JSONObject().put("id", 3).put("video", JSONObject().put("ext", JSONObject("""{"preload":"stream"}""")).put(
        "vasttag",
        """<VAST version="3.0"><Ad><InLine><Impression>$TRACK/vast-impression</Impression><Creatives><Creative><Linear>
            <TrackingEvents><Tracking event="start">$TRACK/video?q=0</Tracking><Tracking event="firstQuartile">$TRACK/video?q=25</Tracking>
            <Tracking event="mute">$TRACK/video?mute=1</Tracking><Tracking event="unmute">$TRACK/video?mute=0</Tracking></TrackingEvents>
            <MediaFiles><MediaFile width="640" height="360">$videoUrl</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>""",
    ))

    /** A publisher's listener that prints and keeps each callback. */
    open class Events(private val label: String) : AdnNativeAdListener {
        val all = mutableListOf<String>()
        private fun add(event: String) { all += event; println("  $label $event") }
        override fun onAdMetadataLoaded(adInfo: AdnAdInfo?) = add("onAdMetadataLoaded $adInfo")
        override fun onAdLoaded(adInfo: AdnAdInfo?) = add("onAdLoaded $adInfo")
        override fun onAdLoadFailed(error: AdnAdError) = add("onAdLoadFailed $error")
        override fun onAdImpression(adInfo: AdnAdInfo?) = add("onAdImpression")
        override fun onAdClicked(adInfo: AdnAdInfo?) = add("onAdClicked")
    }

    /** The publisher's in-app browser: links of its own scheme are its deeplinks. */
    class Browser : AdnInAppBrowserLauncher {
        val opened = mutableListOf<String>()
        override fun isInternalDeeplink(url: String) = url.startsWith("example-game://")
        override fun openInternalDeeplink(url: String) { opened += url; println("  in-app deeplink $url") }
        override fun open(browser: AdnInAppBrowser) {
            opened += browser.url
            println("  in-app browser ${browser.url} (click ${browser.clickNavigationIndex})")
        }
    }

    /** The publisher's screen, with a fresh native ad of [placement] loaded from [payload]. */
    fun load(publisher: ComponentActivity, payload: String, launcher: AdnInAppBrowserLauncher? = null, label: String = "native"): Pair<AdnNativeAd, Events> {
        val events = Events(label)
        val ad = AdnSdk.getNativeAdInstance(publisher, events, launcher)
        ad.load(AdnAdRequest.AdBidRequest(AdnAdPlacement.NATIVE, payload, AdnLoadTimeout.MEDIATION))
        waitFor("the load") { events.all.any { !it.startsWith("onAdMetadataLoaded") } }
        return ad to events
    }

    /** The publisher's ad card in Compose: the ad's texts and icon, its media, a CTA and its privacy view. */
    @Composable
    fun NativeAdCard(ad: AdnNativeAd) = AdnNativeAdContainer(ad) {
        Column(Modifier.fillMaxWidth().background(Color.White).padding(8.dp)) {
            Row {
                renderer.iconUri?.let { AsyncImage(model = it, contentDescription = null, modifier = Modifier.size(40.dp)) }
                Column(Modifier.padding(start = 8.dp)) {
                    BasicText(renderer.title.orEmpty())
                    BasicText(renderer.advertiser.orEmpty(), style = TextStyle(color = Color.Gray))
                }
            }
            BasicText(renderer.body.orEmpty(), Modifier.padding(vertical = 4.dp))
            if (renderer.aspectRatio > 0f) {
                Column(Modifier.fillMaxWidth().aspectRatio(renderer.aspectRatio)) {
                    renderer.mainMediaComposable(AdnNativeMediaOptions()) { interactionHandler.notifyClick(AdnClickElement.MainMedia) }()
                }
            }
            Row(Modifier.padding(top = 4.dp)) {
                BasicText(
                    renderer.callToAction.orEmpty(),
                    Modifier.background(Color(0xFF2E7D32)).clickable { interactionHandler.notifyClick(AdnClickElement.Cta) }.padding(8.dp),
                    style = TextStyle(color = Color.White),
                )
                renderer.privacyView?.let { privacy -> AndroidView({ privacy }, Modifier.padding(start = 8.dp)) }
            }
        }
    }

    /** The same card built from the renderer's views, for a screen without Compose. */
    fun nativeAdViews(publisher: ComponentActivity, renderer: AdnNativeAdRenderer, interactionHandler: AdnNativeInteractionHandler): View =
        LinearLayout(publisher).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(AndroidColor.WHITE)
            addView(TextView(publisher).apply { text = renderer.title })
            addView(renderer.mainMediaView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (320 / renderer.aspectRatio).toInt()))
            addView(TextView(publisher).apply {
                text = renderer.callToAction
                interactionHandler.addClickableView(AdnClickElement.Cta, this)
            })
            addView(renderer.privacyView)
        }

    fun renderer(renderer: AdnNativeAdRenderer?) = renderer?.run {
        "title=$title body=$body callToAction=$callToAction advertiser=$advertiser icon=${iconUri?.lastPathSegment} " +
            "aspectRatio=$aspectRatio customData(7)=${customData(7)} media=${mainMediaView?.javaClass?.simpleName} privacy=${privacyView?.javaClass?.simpleName}"
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AdnNativeExampleSession {
    private var printed = 0

    private fun printRequests(servers: AdServers) {
        servers.received.drop(printed).filter { it.path != "/sdk" }.forEach { println("  server: $it") }
        printed = servers.received.size
    }

    /**
     * Android would launch the store, browser or app the intent names; Robolectric only records
     * the intent, and reading `nextStartedActivity` removes it from that record, so each call
     * reports a newer start or null.
     */
    private fun startedActivity(publisher: ComponentActivity) = shadowOf(publisher).nextStartedActivity?.let { "${it.action} ${it.dataString}" }

    @Test
    fun run() = with(AdnNativeExample) {
        AdServers("""{"de":false,"sid":300,"bte":true,"tee":false}""").use { servers ->
            injectCustomHttpClient(servers.engine())
            AdnSdk.initialize(org.robolectric.RuntimeEnvironment.getApplication()) { println("initialization: $it") }
            waitFor("initialization") { AdnSdk.isInitialized() }
            play(500)
            printed = servers.received.size
            val publisher = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            AdnFullscreenExample.onDisplay = publisher

            println("== a native ad with an image, in the publisher's Compose screen")
            println("> load")
            val (ad, events) = load(publisher, nativeAd())
            println("  renderer: ${renderer(ad.getRenderingInfo())}")
            printRequests(servers)
            println("> the screen shows the ad")
            publisher.setContent { NativeAdCard(ad) }
            waitFor("the impression") { "onAdImpression" in events.all }
            play(300)
            printRequests(servers)
            println("  on screen: ${AdnFullscreenExample.texts(publisher)}")
            AdnFullscreenExample.screenshot(publisher, File("target/adn/native.png"))
            println("> tap Install")
            AdnFullscreenExample.tap(publisher, "Install")
            waitFor("the click") { "onAdClicked" in events.all }
            play(300)
            printRequests(servers)
            println("  started: ${startedActivity(publisher)}")
            println("> tap the privacy view")
            ad.getRenderingInfo()?.privacyView?.performClick()
            println("  started: ${startedActivity(publisher)}")
            ad.destroy()

            println("== clicks in the publisher's in-app browser")
            val browser = AdnNativeExample.Browser()
            for (link in listOf("https://www.example.com/game", "example-game://rewards", "market://details?id=com.example.game")) {
                val inAppLink = """{"url":"$link","clicktrackers":["$TRACK/click?element=[CLICK_ELEMENT]"],"postclicktrackers":["$TRACK/postclick"]}"""
                val (inApp, inAppEvents) = load(publisher, nativeAd(native = """{"link":$inAppLink,"ext":{"openinappbrowser":true}}"""), browser)
                publisher.setContent { NativeAdCard(inApp) }
                waitFor("the impression") { "onAdImpression" in inAppEvents.all }
                printed = servers.received.size
                println("> tap Install ($link)")
                AdnFullscreenExample.tap(publisher, "Install")
                waitFor("the click") { "onAdClicked" in inAppEvents.all }
                play(300)
                printRequests(servers)
                startedActivity(publisher)?.let { println("  started: $it") }
                inApp.destroy()
            }

            println("== a native video, from the renderer's views")
            val (video, videoEvents) = load(publisher, nativeAd(video(servers.url("/video.mkv"))), label = "video")
            val handler = AdnNativeInteractionHandler()
            video.prepareForInteraction(handler)
            println("  renderer: ${renderer(video.getRenderingInfo())}")
            publisher.setContentView(nativeAdViews(publisher, video.getRenderingInfo()!!, handler))
            waitFor("the video's start") { servers.received.any { it.path.startsWith("/track/video?q=0") } }
            play(300)
            printRequests(servers)
            println("  on screen: ${AdnFullscreenExample.texts(publisher)}")
            println("> mute, then unmute")
            handler.notifyMuteToggle(true)
            play(300)
            println("  on screen: ${AdnFullscreenExample.texts(publisher)}")
            handler.notifyMuteToggle(false)
            play(300)
            printRequests(servers)
            println("> release the player, then destroy the ad")
            handler.notifyReleaseMediaPlayer()
            video.destroy()
            play(300)
            println("  events: ${videoEvents.all}")

            println("== load errors")
            for ((label, payload) in listOf(
                "not JSON" to "not json",
                "no impression tracker" to nativeAd(native = """{"imptrackers":[],"eventtrackers":[]}"""),
                "no click link" to nativeAd(native = """{"link":{}}"""),
                "a missing main image" to nativeAd().replace("native.png", "missing.png"),
            )) {
                println("-- $label")
                load(publisher, payload)
            }
            printRequests(servers)

            println("== an ad destroyed before it was seen")
            val (destroyed, destroyedEvents) = load(publisher, nativeAd())
            destroyed.destroy()
            publisher.setContent { NativeAdCard(destroyed) }
            play(2000)
            printRequests(servers)
            println("  events: ${destroyedEvents.all}")
            AdnFullscreenExample.onDisplay = null
        }
    }
}
