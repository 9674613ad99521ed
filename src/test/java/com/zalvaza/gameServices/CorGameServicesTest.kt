/*
 * Exercises the game-services bridge under Robolectric. Each test starts a MainActivity and
 * initializes with a web client id. Calls then report back through a proxy that records every
 * callback. The result helper clears the recorded calls, runs one call and waits for the named
 * callback. The tests cover sign-in, achievements, scores and the screens those calls start,
 * refusal without an activity or a client id, and the rounding of incremental progress.
 */
package com.zalvaza.gameServices

import android.app.Activity
import com.galrinia.cms2017.MainActivity
import com.galrinia.cms2017.ProxyCalls
import com.galrinia.cms2017.printed
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

// Play Games is the local stand-in: one player, who signs in on an interactive log-in.
@RunWith(RobolectricTestRunner::class)
class CorGameServicesTest {
    private val unity = ProxyCalls()
    /**
     * Calls made on this proxy land in unity.calls, so each test reads the bridge's answers from
     * there.
     */
    private val games = unity.of(CorGameServicesProxy::class.java)
    private lateinit var activity: Activity

    @Before
    fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        CorGameServices.Initialize("web-client-1")
    }

    private fun result(name: String, call: () -> Unit): List<Any?> {
        unity.calls.clear()
        call()
        // assertEquals compares arrays by identity, so each array argument becomes a list first
        // and is then compared by content.
        return unity.await(name).map { if (it is Array<*>) it.toList() else it }
    }

    private fun logIn() = result("OnLogInResult") { CorGameServices.LogIn(games) }

    @Test
    fun signsInAndKeepsAchievementsAndScores() {
        assertEquals(listOf(1, "Local Player", "local-player-1"), logIn())
        assertEquals(listOf(true, "Local Player", "local-player-1"), listOf(CorGameServices.IsLoggedIn(), CorGameServices.GetDisplayName(), CorGameServices.GetPlayerId()))
        assertTrue((result("OnServerSideAccessResult") { CorGameServices.RequestServerSideAccess(false, games) }[0] as String).isNotEmpty())

        CorGameServices.ReportAchievement("first_win", 100f)
        val achievements = result("OnGetAchievementsResult") { CorGameServices.GetAchievements(games) }
        assertEquals(1, achievements[0])
        assertTrue("first_win" in achievements[1] as List<*>)

        CorGameServices.ReportScore(1200, "level_1")
        CorGameServices.ShowAchievements()
        CorGameServices.ShowLeaderboard("level_1")
        CorGameServices.ShowLeaderboards()
        ShadowLooper.idleMainLooper()
        // Each of the three show calls starts an activity for result once the main looper idles.
        // Three reads of nextStartedActivityForResult take them, and keying them by request code
        // makes the check independent of their order.
        val shown = List(3) { shadowOf(activity).nextStartedActivityForResult }.associateBy { it.requestCode }
        assertEquals(setOf(9701, 9702, 9703), shown.keys)
        assertEquals("level_1", shown.getValue(9702).intent.getStringExtra("leaderboardId"))
    }

    @Test
    fun callsAreRefusedWithoutAnActivityOrAWebClientId() {
        logIn()
        // An empty web client id makes the server-side access request answer with an empty code,
        // even while signed in.
        CorGameServices.Initialize("")
        assertEquals(listOf(""), result("OnServerSideAccessResult") { CorGameServices.RequestServerSideAccess(true, games) })
        // With no current activity, log-in reports 0 with an empty name and id, and achievements
        // come back as 0 with an empty list.
        UnityPlayer.currentActivity = null
        assertEquals(listOf(0, "", ""), logIn())
        assertEquals(listOf(0, emptyList<String>()), result("OnGetAchievementsResult") { CorGameServices.GetAchievements(games) })
    }

    @Test
    fun incrementalProgressIsRoundedToTheNearestStep() {
        logIn()
        // Percent progress maps onto seven steps. 33.3% of 7 is about 2.33, printed as 2, and 50%
        // of 7 is 3.5, printed as 4.
        assertEquals("PlayGames setSteps win_7_games 2/7\nPlayGames setSteps win_7_games 4/7\n", printed {
            CorGameServices.ReportAchievement("win_7_games", 33.3f)
            // Idling the main looper lets the work posted by the first report run, and print,
            // before the second report is made.
            ShadowLooper.idleMainLooper()
            CorGameServices.ReportAchievement("win_7_games", 50f)
        })
    }
}
