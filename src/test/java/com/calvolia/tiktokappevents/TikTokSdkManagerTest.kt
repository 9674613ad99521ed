/*
 * Checks that TikTokSdkManager passes tracking on to the SDK only after it has been initialised
 * from a config made by createTikTokConfig. Initialising without a config reports
 * OnSDKInitializeFailed, and the same tracking calls then print nothing. After a config and a
 * successful init, startTrack, identify and the events print in call order, and logout prints as
 * well.
 */
package com.calvolia.tiktokappevents

import com.galrinia.cms2017.MainActivity
import com.galrinia.cms2017.ProxyCalls
import com.galrinia.cms2017.printed
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TikTokSdkManagerTest {
    /**
     * track() captures standard output over one fixed sequence of calls. That sequence includes
     * the standard event NOT_AN_EVENT, which never shows up in the output.
     */
    private fun track() = printed {
        TikTokSdkManager.startTrack()
        TikTokSdkManager.identify("player-1")
        TikTokEventTracker.trackStandardEvent("LOGIN", null)
        TikTokEventTracker.trackStandardEvent("NOT_AN_EVENT", null)
        TikTokEventTracker.trackCustomEvent("level_up", "event-9", mapOf("level" to "3"))
    }

    @Test
    fun eventsReachTheSdkOnlyAfterItIsInitialisedFromItsConfig() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val unity = ProxyCalls()
        val proxy = unity.of(TikTokAppEventsProxy::class.java)
        TikTokSdkManager.initializeSdk(proxy)
        assertEquals(listOf(-1, "TTConfig is null"), unity.await("OnSDKInitializeFailed"))
        assertEquals("", track())

        TikTokSdkManager.createTikTokConfig("token-1", "app-1", "tt-1", true)
        TikTokSdkManager.initializeSdk(proxy)
        unity.await("OnSDKInitializeSucceeded")
        // Only LOGIN and level_up appear, so an unknown standard event name is dropped even once
        // the SDK is running. The custom event carries its id and its parameter map.
        assertEquals("TikTok startTrack\nTikTok identify player-1\nTikTok event LOGIN\nTikTok event level_up id=event-9 {level=3}\n", track())
        assertEquals("TikTok logout\n", printed { TikTokSdkManager.logout() })
    }
}
