// Stand-in for the LevelPlay mediation SDK's side of the ad adapters (the SDK is real, but can't run
// its own flow here: its servers pick the networks). Under Robolectric it does what the SDK does for
// each ad unit: creates the ad-unit adapter by the class name the SDK's reflection builds, with the
// network's NetworkSettings, gets its network adapter and calls init, collects a bidding token, then
// loads, shows and destroys ads, printing every listener callback. A banner that loads is placed in
// the activity and clicked. An ad the network shows as an activity of the app (Voodoo's, through the
// ad SDK and its servers' stand-in) is created as Android would, looked at and closed by tapping
// "Close".
// Run it with: mvn -q test-compile exec:exec@example -Dexample=com.unity3d.host.MediationExample
// To add a network: its app keys in `networks`, its ad units in `adUnits`, its bid payloads in `bids`.
package com.unity3d.host

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ironsource.B3
import com.ironsource.environment.ContextProvider
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.adunit.adapter.internal.AdapterAdFullScreenInterface
import com.ironsource.mediationsdk.adunit.adapter.internal.AdapterBannerInterface
import com.ironsource.mediationsdk.adunit.adapter.internal.AdapterBaseInterface
import com.ironsource.mediationsdk.adunit.adapter.internal.BaseAdAdapter
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdListener
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.bidding.BiddingDataCallback
import com.ironsource.mediationsdk.model.NetworkSettings
import com.renlarix.sdk.utils.UrlHandler
import io.adn.example.AdnFullscreenExample
import io.adn.sdk.internal.di.modules.injectCustomHttpClient
import io.adn.stubs.AdServers
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import kotlin.system.exitProcess

/** The app keys of each network, as the SDK's server configuration gives them. */
val networks = mapOf(
    "Chartboost" to mapOf("appID" to "cms2017-app", "appSignature" to "cms2017-signature"),
    "MobileFuse" to mapOf(),
    "Ogury" to mapOf("assetKey" to "cms2017-asset"),
    "Smaato" to mapOf("publisherId" to "cms2017-publisher"),
    "Verve" to mapOf("appToken" to "cms2017-token"),
    "Voodoo" to mapOf(),
)

/** The bid payloads of a network whose SDK reads real ones, by the flow's names ("bid-response", "nofill"). */
val bids = mapOf(
    "Voodoo" to mapOf("bid-response" to AdnFullscreenExample.interstitial(closeDelay = 0), "nofill" to """{"seatbid":[]}"""),
)

/** An ad unit of a network: its format (Rewarded, Interstitial or Banner) and its instance's keys. */
class AdUnit(val network: String, val format: String, val config: Map<String, Any>)

val adUnits = listOf(
    AdUnit("Chartboost", "Interstitial", mapOf("adLocation" to "Default")),
    AdUnit("Chartboost", "Rewarded", mapOf("adLocation" to "Default")),
    AdUnit("MobileFuse", "Rewarded", mapOf("placementId" to "mf-rewarded")),
    AdUnit("MobileFuse", "Banner", mapOf("placementId" to "mf-banner")),
    AdUnit("Ogury", "Rewarded", mapOf("adUnitId" to "ogury-rewarded")),
    AdUnit("Ogury", "Interstitial", mapOf("adUnitId" to "ogury-interstitial")),
    AdUnit("Smaato", "Rewarded", mapOf("adspaceID" to "smaato-rewarded")),
    AdUnit("Verve", "Rewarded", mapOf("zoneId" to "verve-rewarded")),
    AdUnit("Voodoo", "Interstitial", mapOf("placementId" to "voodoo-interstitial")),
    AdUnit("Voodoo", "Rewarded", mapOf("placementId" to "voodoo-rewarded")),
)

/**
 * The SDK's side of one ad unit: the adapter it creates by name and the listener it hands in,
 * which records (and prints) every callback as "method args".
 */
class AdUnitHost(val unit: AdUnit, val activity: Activity, providerName: String = unit.network) {
    val events = mutableListOf<String>()
    var bannerView: View? = null
    private val label = "${unit.network} ${unit.format}" + if (providerName == unit.network) "" else " (settings of $providerName)"
    val adapter = Class.forName("com.ironsource.adapters.${unit.network.lowercase()}.${unit.format.lowercase()}.${unit.network}${unit.format}Adapter")
        .getConstructor(NetworkSettings::class.java).newInstance(NetworkSettings(providerName)) as BaseAdAdapter<*, *>

    private fun <T> record(type: Class<T>): T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
        when (method.name) {
            "hashCode" -> return@newProxyInstance System.identityHashCode(proxy)
            "equals" -> return@newProxyInstance proxy === args[0]
            "toString" -> return@newProxyInstance "${type.simpleName} of $label"
        }
        val event = (listOf(method.name) + (args ?: arrayOf()).map {
            when (it) {
                is View -> it.javaClass.simpleName
                is FrameLayout.LayoutParams -> "${it.width}x${it.height}"
                else -> it.toString()
            }
        }).joinToString(" ")
        events += event
        println("  $event")
        // The SDK places a loaded banner on the screen.
        if (method.name == "onAdLoadSuccess" && args?.firstOrNull() is View) {
            bannerView = args[0] as View
            activity.addContentView(bannerView, args[1] as FrameLayout.LayoutParams)
        }
        null
    })

    private val listener = record(when (unit.format) {
        "Rewarded" -> RewardedVideoAdListener::class.java
        "Interstitial" -> InterstitialAdListener::class.java
        else -> BannerAdListener::class.java
    }) as AdapterAdListener

    fun step(name: String, answer: String? = null, block: () -> Unit) {
        println("$label: $name")
        val before = events.size
        block()
        shadowOf(Looper.getMainLooper()).idle()
        // An SDK that fetches (a token, the ad's files) answers a moment later.
        val end = System.currentTimeMillis() + 2000
        while (answer != null && events.drop(before).none { it.startsWith(answer) } && System.currentTimeMillis() < end) AdnFullscreenExample.play()
    }

    fun init(keys: Map<String, Any> = networks.getValue(unit.network)) = step("init $keys") {
        (adapter.networkAdapter as AdapterBaseInterface?)?.init(AdData(null, keys, mapOf()), activity.applicationContext, record(NetworkInitializationListener::class.java))
    }

    fun collectBiddingData() = step("collectBiddingData", "on") {
        (adapter as B3).collectBiddingData(null, activity.applicationContext, record(BiddingDataCallback::class.java))
    }

    fun adData(serverData: String?, config: Map<String, Any> = unit.config) = AdData(serverData, config, mapOf())

    @Suppress("UNCHECKED_CAST")
    fun load(bid: String?, config: Map<String, Any> = unit.config) = step("loadAd ${bid ?: "(no serverData)"} $config", "onAdLoad") {
        val serverData = bids[unit.network]?.get(bid) ?: bid
        when (val a = adapter) {
            is AdapterBannerInterface<*> -> (a as AdapterBannerInterface<AdapterAdListener>)
                .loadAd(adData(serverData, config), activity, ISBannerSize.BANNER, listener)
            else -> (a as AdapterAdFullScreenInterface<AdapterAdListener>).loadAd(adData(serverData, config), activity.applicationContext, listener)
        }
    }

    fun isAdAvailable() = (adapter as AdapterAdFullScreenInterface<*>).isAdAvailable(adData(null))
        .also { println("$label: isAdAvailable = $it") }

    @Suppress("UNCHECKED_CAST")
    fun show() {
        generateSequence { shadowOf(activity).nextStartedActivity }.count()
        step("showAd") { (adapter as AdapterAdFullScreenInterface<AdapterAdListener>).showAd(adData(null), activity, listener) }
        // An ad shown as an activity of the app: Android creates it, the user sees it and closes it.
        if (shadowOf(activity).peekNextStartedActivity()?.component?.packageName != activity.packageName) return
        val screen = AdnFullscreenExample.startFullscreenActivity(activity)
        AdnFullscreenExample.waitFor("the ad on screen") { "Close" in AdnFullscreenExample.texts(screen.get()) }
        println("$label: the user taps Close")
        AdnFullscreenExample.tap(screen.get(), "Close")
        AdnFullscreenExample.waitFor("the ad to close") { events.last() == "onAdClosed" }
        AdnFullscreenExample.endIfFinished(screen)
    }

    fun destroy() = step("destroyAd") {
        when (val a = adapter) {
            is AdapterBannerInterface<*> -> a.destroyAd(adData(null))
            else -> (a as AdapterAdFullScreenInterface<*>).destroyAd(adData(null))
        }
        // The SDK takes a destroyed banner off the screen.
        bannerView?.let { (it.parent as ViewGroup).removeView(it) }
        bannerView = null
    }
}

object MediationExample {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore().run(MediationSession::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
class MediationSession {
    @Test
    fun run(): Unit = AdServers("""{"de":false,"sid":300,"bte":true,"tee":false}""").use { adnServers ->
        injectCustomHttpClient(adnServers.engine())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val started = mutableSetOf<String>()
        for (unit in adUnits) {
            println("== ${unit.network} ${unit.format}")
            AdUnitHost(unit, activity, "NoSuchNetwork").collectBiddingData()
            val host = AdUnitHost(unit, activity)
            // Once per network: before its init there is no token and no ad; init needs the app keys.
            if (started.add(unit.network)) {
                host.collectBiddingData()
                if (unit.network == "Voodoo") {
                    // Voodoo's ad is bound to the activity in front, which the mediation SDK doesn't know yet.
                    host.load("bid-response")
                    ContextProvider.getInstance().updateActivity(activity)
                }
                host.load("bid-response")
                host.init(mapOf())
                host.init()
            }
            host.collectBiddingData()
            host.load("bid-response", mapOf())
            host.load(null)
            host.load("nofill")
            if (unit.format == "Banner") {
                host.load("bid-response")
                host.step("click the banner") { host.bannerView?.performClick() }
                host.destroy()
                continue
            }
            host.show()
            host.load("bid-response")
            host.isAdAvailable()
            host.show()
            host.isAdAvailable()
            host.load("bid-response")
            host.destroy()
            host.isAdAvailable()
            host.show()
        }
        println("== MobileFuse's browser helper (UrlHandler)")
        val url = "https://example.com/landing"
        UrlHandler.openBrowser(url, activity, { println("  onComplete") }, { println("  onError (no browser)") })
        // A browser that handles web links.
        val browser = ComponentName("com.example.browser", "Browser")
        shadowOf(activity.packageManager).addActivityIfNotPresent(browser)
        shadowOf(activity.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
        UrlHandler.openBrowser(url, activity, { println("  onComplete: ${shadowOf(activity.application).nextStartedActivity}") }, { println("  onError") })
    }
}
