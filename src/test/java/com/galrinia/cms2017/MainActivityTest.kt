/*
 * Checks that a created MainActivity becomes UnityPlayer.currentActivity and owns a player that
 * UnityApi.pause drives. It also checks that a new intent reaches the CoreAppLinks listener and is
 * kept as the activity's intentExtras.
 */
package com.galrinia.cms2017

import android.content.Intent
import com.unity3d.player.UnityPlayer
import com.zalvaza.UnityApi
import com.zalvaza.applinks.CoreAppLinks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun printed(block: () -> Unit): String {
        val out = System.out
        val buffer = ByteArrayOutputStream()
        // The PrintStream flushes on every println, and finally puts System.out back even if block
        // throws.
        System.setOut(PrintStream(buffer, true))
        try { block() } finally { System.setOut(out) }
        return buffer.toString()
    }

    @Test
    fun startsWithThePlayerThatUnityApiPausesAndResumes() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertSame(activity, UnityPlayer.currentActivity)
        assertNotNull(activity.unityPlayer)
        // pause(true) pauses the player and pause(false) resumes it, as the printed lines show in
        // that order.
        assertEquals("UnityPlayer pause\nUnityPlayer resume\n", printed {
            UnityApi.pause(true)
            UnityApi.pause(false)
        })
    }

    @Test
    fun newIntentReachesTheAppLinkListenerWithItsExtras() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        var received = 0
        CoreAppLinks.getInstance().setCallbackListener { received++ }
        controller.newIntent(Intent(controller.get(), MainActivity::class.java).putExtra("link", "game://offer/7"))
        // The listener is cleared before the assertions, because CoreAppLinks.getInstance() is
        // shared and a leftover listener would count intents in later tests too.
        CoreAppLinks.getInstance().setCallbackListener(null)
        // One new intent gives exactly one callback, and its link extra is kept on the activity.
        assertEquals(1, received)
        assertEquals("game://offer/7", controller.get().intentExtras.getString("link"))
    }
}
