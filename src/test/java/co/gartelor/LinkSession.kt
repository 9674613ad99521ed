package co.gartelor

import android.os.Looper
import co.gartelor.internal.InAppScreenDialog
import co.gartelor.internal.SdkPreferences
import co.gartelor.internal.TrackingEventsListDto
import co.gartelor.internal.WebBridge
import co.gartelor.link.api.GartelorLink
import co.gartelor.link.bridge.GartelorLinkBridge
import co.gartelor.server.LinkServer
import com.galrinia.cms2017.MainActivity
import java.io.PrintStream
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * The game's activity with the link SDK pointed at the stand-in backend (through its stored
 * endpointsBaseUrl), recording what the SDK sends to Unity.
 */
@RunWith(RobolectricTestRunner::class)
internal abstract class LinkSession {
    protected lateinit var controller: ActivityController<MainActivity>
    protected val activity: MainActivity get() = controller.get()

    /** Unity messages to the GartelorLink object, as "Method payload", native logs left out. */
    protected val sent = CopyOnWriteArrayList<String>()
    private val out = System.out

    @Before
    fun startSession() {
        System.setOut(object : PrintStream(out, true) {
            override fun println(x: String?) {
                if (x != null && x.startsWith(TO_UNITY) && !x.startsWith("$TO_UNITY.OnNativeLog")) sent += x.removePrefix("$TO_UNITY.")
                super.println(x)
            }
        })
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        LinkServer.reset()
        GartelorLink.getOrCreateSdkPreferencesStore(activity).saveSettings(SdkPreferences(endpointsBaseUrl = LinkServer.start(activity)))
        runOffMain { GartelorLink.getOrCreateTrackingEventsStore(activity).update { TrackingEventsListDto() } }
    }

    @After
    fun endSession() {
        GartelorLink.engine?.let { runOffMain { it.shutdown() } }
        GartelorLink.engine = null
        System.setOut(out)
    }

    /** Runs [block] off the main thread while the main looper runs; returns its result. */
    protected fun <T> runOffMain(block: suspend () -> T): T {
        val job = CoroutineScope(Dispatchers.IO).async { block() }
        await { job.isCompleted }
        return runBlocking { job.await() }
    }

    /** Runs the main looper until [condition] holds, 10 s at most. */
    protected fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out; sent to Unity: $sent" }
            idle(10)
        }
    }

    protected fun idle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
    }

    protected fun awaitSent(prefix: String) = await { sent.any { it.startsWith(prefix) } }

    /** Initializes through the bridge as Unity does and waits for the first status and the end of the setup. */
    protected fun initialized(status: String, json: String = CONFIG) {
        GartelorLinkBridge.initialize(activity, json)
        awaitSent("""OnStatusChanged {"status":"$status"""")
        await { GartelorLink.engine?.syncing?.get() == false }
    }

    /** The game goes to the background for longer than the SDK's 700 ms, and comes back. */
    protected fun backgroundAndBack() {
        controller.pause().stop()
        idle(1000)
        controller.restart().resume()
    }

    protected fun screen() = ShadowDialog.getLatestDialog() as InAppScreenDialog

    /** The JavaScript interface the screen's page calls. */
    protected fun page() = shadowOf(screen().webView).getJavascriptInterface("GartelorLink") as WebBridge

    protected fun status(name: String, hub: Boolean = false, offer: Boolean = false) =
        """OnStatusChanged {"status":"$name","reason":null,"canShowRewardHub":$hub,"canShowOffer":$offer}"""

    protected fun queuedEvents(): List<String> = runOffMain {
        GartelorLink.getOrCreateTrackingEventsStore(activity).loadLocked().events.map { it.eventType }
    }

    protected fun stateRequests() = LinkServer.requests.count { it == "GET /link-account/state" }

    companion object {
        const val TO_UNITY = "UnitySendMessage GartelorLink"
        const val CONFIG = """{"integrationKey":"key-1","gaid":"38400000-8cf0-11bd-b23e-10b96e40000d","asid":"",""" +
            """"accountId":"player-7","notificationsPollingIntervalSec":30}"""
        const val LINK_URL = "https://rewards.example/link"
        const val HUB_URL = "https://rewards.example/hub"
        const val OFFER_URL = "https://rewards.example/offer"
        const val LINKED_AT = "2026-01-02T03:04:05Z"
    }
}
