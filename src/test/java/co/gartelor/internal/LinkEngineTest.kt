/*
 * Drives the link engine directly, after LinkSession has pointed it at LinkServer, to pin its
 * lower-level rules: how failed requests are retried or reported as OnError codes, how a refused
 * config fetch disables the SDK, how the message stream's after token advances and resets, which
 * URLs a screen's WebView keeps, how queued events are posted, and how message entries are parsed.
 * Each test sets LinkServer's answers with failNext, eligible or linked before initializing. It
 * then checks the requests LinkServer recorded, the Unity messages in sent, or the stored settings
 * and event queue.
 */
package co.gartelor.internal

import android.net.Uri
import android.webkit.WebResourceRequest
import co.gartelor.LinkSession
import co.gartelor.link.api.GartelorLink
import co.gartelor.link.bridge.GartelorLinkBridge
import co.gartelor.server.LinkServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The rules the jobs rest on: retries and error kinds, the killswitch, the message stream, screens' URLs, event chunks. */
internal class LinkEngineTest : LinkSession() {
    private val engine get() = GartelorLink.engine!!

    @Test
    fun rateLimitAndServerErrorsAreRetriedAfterRetryAfterThenReportedByKind() {
        // One 429 and one 503 are queued with 1 as second argument. The 2000 ms bound and the 3
        // config requests show that each was waited out for a second and retried: two refusals,
        // then one success.
        LinkServer.failNext(429, 1)
        LinkServer.failNext(503, 1)
        val start = System.currentTimeMillis()
        initialized("notAvailable")
        assertTrue(System.currentTimeMillis() - start >= 2000)
        assertEquals(3, LinkServer.requests.count { it.startsWith("GET /link-account/config") })

        // A retry would have met a success, so the serverError message shows that a 404 is
        // reported at once and not retried.
        LinkServer.failNext(404, 0)
        runOffMain { engine.refreshStatusIfNeeded() }
        assertEquals("""OnError {"code":"serverError","message":"Stand-in failure 404"}""", sent.last())
        // The rateLimited error means every try of this refresh met one of the five queued 429s,
        // so it stops retrying within five tries.
        repeat(5) { LinkServer.failNext(429, 1) }
        runOffMain { engine.refreshStatusIfNeeded() }
        assertEquals("""OnError {"code":"rateLimited","message":"Error: 429"}""", sent.last())
        assertEquals(7, stateRequests())
    }

    @Test
    fun aFailedConfigFetchDisablesTheSdk() {
        LinkServer.eligible(LINK_URL)
        // LinkServer is set eligible, yet the single 403 yields disabled. The config fetch is
        // therefore not retried, and no state request follows.
        LinkServer.failNext(403, 0)
        initialized("disabled")
        awaitSent("""OnError {"code":"disabled"""")
        assertEquals(0, stateRequests())
        assertTrue(queuedEvents().contains("link_sdk_disabled"))
        GartelorLinkBridge.startLinking(activity, "popup")
        // A linking call made after disablement is refused with a second disabled error.
        await { sent.count { it.startsWith("""OnError {"code":"disabled"""") } == 2 }
    }

    @Test
    fun theStreamTokenAdvancesAndIsForgottenAfterThreeRefusals() {
        // Polling is off, so only the explicit drain calls below reach the messages endpoint and
        // the request list checked at the end stays exact.
        GartelorLink.getOrCreateSdkPreferencesStore(activity).saveSettings(
            SdkPreferences(endpointsBaseUrl = LinkServer.start(activity), notificationPollingEnabled = false)
        )
        LinkServer.linked(LINKED_AT, null, null)
        LinkServer.notification("n1", "Bonus", "You got a bonus", "popup")
        initialized("linked")
        val poller = engine.notificationPoller
        fun token() = runOffMain { poller.stateStore.getSettings().messagesToken }
        fun delivered() = sent.count { it.startsWith("OnNotifications") }

        // The first drain makes two requests: one without after, which brings n1 and stores token
        // 1, then one with after=1.
        runOffMain { poller.drain() }
        await { delivered() == 1 }
        assertEquals("1", token())
        // Each refused drain asks with after=1. After the third 400 the token is emptied, so the
        // next drain starts without after and n1 is delivered a second time.
        repeat(3) {
            LinkServer.failNext(400, 0)
            runOffMain { poller.drain() }
        }
        assertEquals("", token())
        runOffMain { poller.drain() }
        await { delivered() == 2 }
        // The seven requests are two for the first drain, three refused ones, and two for the
        // drain after the reset.
        assertEquals(
            listOf("", "?after=1", "?after=1", "?after=1", "?after=1", "", "?after=1").map { "GET /link-account/messages$it" },
            LinkServer.requests.filter { it.contains("messages") },
        )
    }

    @Test
    fun screensStayOnTheAllowListedHttpsHosts() {
        LinkServer.linked(LINKED_AT, "http://rewards.example/hub", OFFER_URL)
        initialized("linked")
        GartelorLinkBridge.showRewardHub(activity)
        awaitSent("""OnScreenDismissed {"screen":"reward_hub","result":"failed","error":{"code":"rewardHubFailed","message":"URL not allowed""")

        GartelorLinkBridge.showOffer(activity)
        awaitSent("""OnScreenPresented {"screen":"offer"}""")
        val client = shadowOf(screen().webView).webViewClient
        // Returning true means the WebView does not load the URL itself. The plain-http URL and
        // the host that only begins with rewards.example are the ones handed off as started
        // activities.
        fun opensOutside(url: String) = client.shouldOverrideUrlLoading(screen().webView!!, mainFrame(url))
        assertFalse(opensOutside("https://rewards.example/offer/2"))
        assertFalse(opensOutside("https://ai.rewards-ai.example/x"))
        assertTrue(opensOutside("http://rewards.example/offer"))
        assertTrue(opensOutside("https://rewards.example.other.example/"))
        assertEquals(
            setOf("http://rewards.example/offer", "https://rewards.example.other.example/"),
            generateSequence { shadowOf(activity.application).nextStartedActivity }.map { it.dataString }.toSet(),
        )
    }

    @Test
    fun eventsArePostedInChunksOfAHundredUntilOneFails() {
        initialized("notAvailable")
        val store = GartelorLink.getOrCreateTrackingEventsStore(activity)
        val queued = List(250) { TrackingEvent(eventType = "e$it", timestamp = 1L, payload = JsonObject(emptyMap())) }
        runOffMain { store.update { TrackingEventsListDto(events = queued) } }
        // Earlier requests are cleared, so the counts below cover only the two flushes.
        LinkServer.requests.clear()
        LinkServer.failNext(400, 0)
        // With the first post refused there is one request and all 250 events stay queued. The
        // next flush makes three requests of 100, 100 and 50, bringing the total to 4.
        runOffMain { engine.eventTracker.flush("test") }
        assertEquals(1, LinkServer.requests.size)
        assertEquals(250, queuedEvents().size)
        runOffMain { engine.eventTracker.flush("test") }
        assertEquals(4, LinkServer.requests.size)
        // LinkServer got the events in queue order, each id once.
        assertEquals(queued.map { it.id }, LinkServer.events.map { it.getValue("event_id").toString().trim('"') })
        assertEquals(emptyList<String>(), queuedEvents())
    }

    @Test
    fun messageEntriesBecomeNotificationsGrantsOrSkips() {
        fun parse(entry: String) = Json.parseToJsonElement(entry).toParseResult().toString()
        assertEquals(
            "Notification(value=LinkNotification(id=n1, title=T, body=B, timestamp=t, display=TRAY, iconUrl=null))",
            parse("""{"type":"notification","id":"n1","title":"T","body":"B","timestamp":"t","display":"tray"}"""),
        )
        assertEquals(
            "Grant(value=InGameRewardGrant(id=g1, timestamp=t, rewards=[InGameReward(amount=2.5, code=gems)]))",
            parse("""{"type":"reward_grant","id":"g1","timestamp":"t","rewards":[{"amount":2.5,"code":"gems"}]}"""),
        )
        assertEquals("Skipped(reason=UnknownType(type=survey))", parse("""{"type":"survey","id":"s1"}"""))
        // A notification without body, timestamp or display is skipped. Only the prefix is
        // compared because the reason prints its full class name, not a fixed data-class text.
        assertTrue(parse("""{"type":"notification","id":"n1","title":"T"}""").startsWith("Skipped(reason=co.gartelor.internal.EmptyResult"))
    }

    /**
     * A top-level GET with a user gesture and no redirect, the form a tapped link in the screen's
     * page arrives in.
     */
    private fun mainFrame(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
