/*
 * Checks that the review flow reports OnReviewFlowFinished to its RateMeProxy exactly once, both
 * with a running MainActivity and with UnityPlayer.currentActivity cleared.
 */
package com.calvolia.rateme

import com.galrinia.cms2017.MainActivity
import com.galrinia.cms2017.ProxyCalls
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RateMeTest {
    private fun finishedCalls(): List<String> {
        val unity = ProxyCalls()
        RateMe.requestAndLaunchReviewFlow(unity.of(RateMeProxy::class.java))
        unity.await("OnReviewFlowFinished")
        // After the first callback arrives, the helper waits and idles the looper again. A late
        // second callback would then also be recorded and fail the single-entry assertion.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        return unity.names()
    }

    @Test
    fun theReviewFlowFinishesOnce() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(listOf("OnReviewFlowFinished"), finishedCalls())
    }

    @Test
    fun withNoActivityTheReviewFlowStillFinishesOnce() {
        // Clearing currentActivity makes the flow run with no activity at all.
        UnityPlayer.currentActivity = null
        assertEquals(listOf("OnReviewFlowFinished"), finishedCalls())
    }
}
