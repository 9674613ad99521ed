/*
 * Calls GartelorLinkBridge as Unity would and checks the jobs it drives end to end, through the
 * messages LinkSession captures in sent and the requests LinkServer records. The jobs covered are
 * initialization and re-initialization, linking by browser or WebView, the reward hub and offer
 * screens, notification and grant delivery, event tracking and session changes. Each test sets
 * LinkServer's answers, waits for initialized, and then drives the activity lifecycle or the
 * screen's JavaScript interface. Every wait goes through await, so the main looper keeps running
 * while the SDK works off it.
 */
package co.gartelor.link.bridge

import android.content.Context
import co.gartelor.LinkSession
import co.gartelor.link.api.GartelorLink
import co.gartelor.server.LinkServer
import kotlinx.coroutines.isActive
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The jobs Unity drives through GartelorLinkBridge, against the stand-in backend. */
internal class GartelorLinkBridgeTest : LinkSession() {
    /**
     * Waits up to 10 s for an intent to be started, then pops it and returns its data, so each
     * call consumes one launch.
     */
    private fun startedUrl() = shadowOf(activity.application).run {
        await { peekNextStartedActivity() != null }
        nextStartedActivity.data!!
    }

    @Test
    fun initializeRejectsBadJsonThenReportsTheServersStatus() {
        LinkServer.eligible(LINK_URL)
        // as Unity's AndroidJavaClass.CallStatic does
        GartelorLinkBridge::class.java.getMethod("initialize", Context::class.java, String::class.java).invoke(null, activity, "{\"gaid\":")
        // The truncated JSON yields exactly one message and no status, and a later valid
        // initialize still succeeds.
        assertEquals(listOf("""OnError {"code":"invalidConfiguration","message":"Failed to parse initialize request"}"""), sent)
        initialized("eligible")
        assertEquals(status("eligible"), sent.last())
        // The config request carries the integration key and the app's package as bundle.
        assertTrue(LinkServer.requests[0].startsWith("GET /link-account/config?integrationKey=key-1&bundle=com.galrinia.cms2017"))
    }

    @Test
    fun nothingReachesUnityOnceThePlayerQuits() {
        initialized("notAvailable")
        sent.clear()
        val toBridge = GartelorLink.onError
        var errors = 0
        // Errors are counted but still passed on to the bridge's handler. One arrives after
        // quitting, yet sent stays empty, so nothing is forwarded to Unity.
        GartelorLink.onError = { errors++; toBridge(it) }
        GartelorLinkBridge.notifyPlayerQuitting()
        GartelorLinkBridge.trackNotificationsShow("n1")
        GartelorLinkBridge.startLinking(activity, "popup")
        await { errors == 1 }
        assertEquals(emptyList<String>(), sent)
    }

    @Test
    fun browserLinkingCompletesWhenThePlayerComesBackLinked() {
        LinkServer.eligible("$LINK_URL?sub2=old&utm=game")
        initialized("eligible")
        GartelorLinkBridge.startLinking(activity, "banner")
        val url = startedUrl()
        assertEquals("game", url.getQueryParameter("utm"))
        // getQueryParameters returns every value, so the single banner shows the old sub2 was
        // replaced, not joined by a second one. The utm parameter is kept.
        assertEquals(listOf("banner"), url.getQueryParameters("sub2"))
        assertEquals("player-7", url.getQueryParameter("account_id"))
        assertNotNull(url.getQueryParameter("click_id"))
        LinkServer.linked(LINKED_AT, HUB_URL, null)
        // Linked on LinkServer while away; coming back after more than 700 ms sends the linked
        // status, with the hub allowed since HUB_URL is set, then OnLinkCompleted.
        backgroundAndBack()
        awaitSent("OnLinkCompleted")
        assertEquals(listOf(status("linked", hub = true), """OnLinkCompleted {"linkedAt":"$LINKED_AT"}"""), sent.takeLast(2))
    }

    @Test
    fun webviewLinkingIsCancelledOrCompletedByThePage() {
        LinkServer.linkingStrategy = "webview"
        LinkServer.eligible(LINK_URL)
        initialized("eligible")
        GartelorLinkBridge.startLinking(activity, "popup")
        awaitSent("""OnScreenPresented {"screen":"linking"}""")
        page().cancelWindow()
        awaitSent("""OnScreenDismissed {"screen":"linking","result":"cancelled","error":null}""")
        // After the cancel, the state is fetched a second time and a linking URL is held again
        // before the second attempt.
        await { stateRequests() == 2 && GartelorLink.engine!!.currentState.linkingUrl != null }

        GartelorLinkBridge.startLinking(activity, "popup")
        await { sent.count { it.startsWith("OnScreenPresented") } == 2 }
        LinkServer.linked(LINKED_AT, null, null)
        page().syncLink()
        awaitSent(status("linked"))
        // syncLink alone updates the status to linked; OnLinkCompleted waits for the page to close
        // the window.
        assertFalse(sent.any { it.startsWith("OnLinkCompleted") })
        page().closeWindow()
        awaitSent("OnLinkCompleted")
        // The completed dismissal is the message just before OnLinkCompleted.
        assertEquals("""OnScreenDismissed {"screen":"linking","result":"completed","error":null}""", sent[sent.size - 2])
    }

    @Test
    fun engageLinksWhenEligibleAndOpensTheRewardHubWhenLinked() {
        LinkServer.eligible(LINK_URL)
        initialized("eligible")
        GartelorLinkBridge.engage(activity)
        // While eligible, engage starts browser linking with reward_hub as sub2. Once linked, it
        // presents the reward hub screen.
        assertEquals("reward_hub", startedUrl().getQueryParameter("sub2"))
        LinkServer.linked(LINKED_AT, HUB_URL, OFFER_URL)
        backgroundAndBack()
        awaitSent("OnLinkCompleted")
        GartelorLinkBridge.engage(activity)
        awaitSent("""OnScreenPresented {"screen":"reward_hub"}""")
    }

    @Test
    fun rewardHubAndOfferOpenAndCloseWithTheirEvents() {
        LinkServer.linked(LINKED_AT, HUB_URL, OFFER_URL)
        initialized("linked")
        GartelorLinkBridge.showRewardHub(activity)
        awaitSent("""OnScreenPresented {"screen":"reward_hub"}""")
        // The screen's URL is the hub URL with a click_id of 36 hex digits and dashes and the
        // configured account_id appended.
        assertTrue(screen().url.matches(Regex("""https://rewards\.example/hub\?click_id=[-0-9a-f]{36}&account_id=player-7""")))
        page().closeWindow()
        awaitSent("""OnScreenDismissed {"screen":"reward_hub","result":"completed","error":null}""")
        GartelorLinkBridge.showOffer(activity)
        awaitSent("""OnScreenPresented {"screen":"offer"}""")
        page().cancelWindow()
        awaitSent("""OnScreenDismissed {"screen":"offer","result":"cancelled","error":null}""")
        // Closing gives completed and cancelling gives cancelled, and each open and close queues
        // one event in that order.
        assertEquals(
            listOf("link_reward_hub_opened", "link_reward_hub_closed", "link_offer_opened", "link_offer_closed"),
            queuedEvents().filter { it.startsWith("link_reward") || it.startsWith("link_offer") },
        )
    }

    @Test
    fun notificationsAndGrantsArriveUntilPollingStopsThenWhenFetched() {
        LinkServer.linked(LINKED_AT, null, null)
        LinkServer.notification("n1", "Bonus", "You got a bonus", "tray")
        LinkServer.rewardGrant("g1", "coins", 250.0)
        // Replacing the trailing 30} sets notificationsPollingIntervalSec to 5, so the 6000 ms
        // idle below spans more than one interval.
        initialized("linked", CONFIG.replace("30}", "5}"))
        awaitSent("OnInGameRewardGrantRequested")
        val stamp = Regex(""""timestamp":"[^"]+"""")
        assertEquals(
            listOf(
                """OnNotifications {"notifications":[{"id":"n1","title":"Bonus","message":"You got a bonus","timestamp":"…","type":"tray","iconUrl":null}]}""",
                """OnInGameRewardGrantRequested {"id":"g1","timestamp":"…","rewards":[{"amount":250.0,"code":"coins"}]}""",
            ),
            sent.drop(1).map { it.replace(stamp, """"timestamp":"…"""") },
        )
        GartelorLinkBridge.fetchNotifications()
        await { sent.count { it.startsWith("OnNotifications") } == 2 }
        GartelorLinkBridge.stopNotificationPolling()
        // Stopping is persisted as notificationPollingEnabled false. No request follows during the
        // idle, yet a manual fetch still brings n2.
        await { !runOffMain { GartelorLink.getOrCreateSdkPreferencesStore(activity).getSettings() }.notificationPollingEnabled }
        val polls = LinkServer.requests.size
        LinkServer.notification("n2", "Later", "Fetched by hand", "popup")
        idle(6000)
        assertEquals(polls, LinkServer.requests.size)
        GartelorLinkBridge.fetchNotifications()
        await { sent.any { it.contains(""""id":"n2"""") } }
    }

    @Test
    fun trackedEventsArePostedWhenTheGameGoesToTheBackground() {
        initialized("notAvailable")
        GartelorLinkBridge.trackPromoLoad("shown")
        GartelorLinkBridge.trackPromoClick("linked")
        // bogus gives no event: the set below has 7 entries with only the linked click.
        GartelorLinkBridge.trackPromoClick("bogus")
        GartelorLinkBridge.trackPopupShow()
        GartelorLinkBridge.trackPopupCtaClick()
        GartelorLinkBridge.trackPopupDismiss()
        GartelorLinkBridge.trackNotificationClick("n1")
        GartelorLinkBridge.trackNotificationsShow("""{"notificationIds":["n1","n2"]}""")
        // Ids not in the JSON form are refused with an unexpected error.
        GartelorLinkBridge.trackNotificationsShow("n1,n2")
        assertEquals("""OnError {"code":"unexpected","message":"Failed to parse notification ids"}""", sent.last())
        await { queuedEvents().count { it.startsWith("link_") } == 7 }
        // Going to the background posts the queue, and payload keys arrive in snake case, such as
        // notification_ids.
        controller.pause().stop()
        await { LinkServer.eventTypes().contains("link_popup_show") }
        assertEquals(
            setOf(
                """link_promo_load{"state":"shown"}""", """link_promo_click{"state":"linked"}""", "link_popup_show{}",
                "link_popup_cta_click{}", "link_popup_dismiss{}", """link_notification_click{"notification_id":"n1"}""",
                """link_notifications_show{"notification_ids":["n1","n2"]}""",
            ),
            LinkServer.events.map { it.getValue("eventType").jsonPrimitive.content + it.getValue("payload") }.filter { it.startsWith("link_") }.toSet(),
        )
        await { queuedEvents().isEmpty() }
    }

    @Test
    fun backgroundForegroundAndClosingGiveSessionChanges() {
        initialized("notAvailable")
        fun sessionStates() = LinkServer.events.filter { it.getValue("eventType").jsonPrimitive.content == "session_change" }
            .map { it.getValue("payload").toString() }
        controller.pause().stop()
        // The foreground at start and the background just now.
        await { sessionStates().size == 2 }
        val refreshes = stateRequests()
        controller.restart().resume()
        // Coming back triggers one more state request.
        await { stateRequests() == refreshes + 1 }
        controller.pause().stop()
        activity.finish()
        controller.destroy()
        await { sessionStates().size == 4 }
        // The second stop, followed by finish and destroy, adds foreground and then stopped, not a
        // second background.
        assertEquals(
            listOf("foreground", "background", "foreground", "stopped").map { """{"state":"$it","orientation":"portrait"}""" },
            sessionStates(),
        )
    }

    @Test
    fun initializingWithAnotherConfigReplacesTheEngine() {
        initialized("notAvailable")
        val first = GartelorLink.engine!!
        GartelorLinkBridge.initialize(activity, CONFIG.replace("key-1", "key-2"))
        await { sent.count { it.startsWith("""OnStatusChanged {"status":"notAvailable"""") } == 2 }
        // A new config cancels the old engine's scope, and the new engine fetches config with
        // key-2.
        assertFalse(first.scope.isActive)
        assertEquals("key-2", GartelorLink.engine!!.config.integrationKey)
        assertTrue(LinkServer.requests.any { it.startsWith("GET /link-account/config?integrationKey=key-2") })
    }
}
