/*
 * Drives the more-games screen from start to finish. ShowMoreGames replaces the page template's
 * placeholders using a JSON map, writes the result to a file, and starts WebViewMoreGames with
 * that file's path. The started activity then reports shown, the page's messages, and hidden
 * states to the listener set by SetAdEventListener. That listener is a ProxyCalls proxy, and
 * events() drains what it recorded. It is set on the class itself before every ShowMoreGames.
 */
package com.calvolia.crosspromotion

import android.webkit.WebView
import com.galrinia.cms2017.MainActivity
import com.galrinia.cms2017.ProxyCalls
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

// Robolectric's WebView runs no script and reports no page load: the test plays both.
@RunWith(RobolectricTestRunner::class)
class WebViewMoreGamesTest {
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val unity = ProxyCalls()

    private fun events(): List<List<Any?>> {
        // Idling the main looper first runs any work the activity posted, so those callbacks are
        // recorded before calls is read.
        ShadowLooper.idleMainLooper()
        // Clearing calls after each read means every assertion sees only the events since the
        // previous one.
        return unity.calls.map { it.second }.also { unity.calls.clear() }
    }

    @Test
    fun showsThePageWithItsParametersAndReportsItsEvents() {
        val page = File.createTempFile("page", ".html").apply { writeText("<h1>{{TITLE}}</h1>") }
        WebViewMoreGames.SetAdEventListener(unity.of(WebViewAdEventListener::class.java))
        WebViewMoreGames.ShowMoreGames("promo-1", page.path, """{"{{TITLE}}": "More games"}""")
        val intent = shadowOf(main).nextStartedActivity
        // The key {{TITLE}} is replaced literally in the page text. EXTRA_URL holds the path of
        // the filled-in file, which is read back here.
        assertEquals("<h1>More games</h1>", File(intent.getStringExtra(WebViewMoreGames.EXTRA_URL)!!).readText())

        val controller = Robolectric.buildActivity(WebViewMoreGames::class.java, intent).setup()
        val web = controller.get().findViewById<WebView>(R.id.webAd)
        // Calling onPageFinished with the URL the view last loaded is what makes the activity
        // report shown true.
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        assertEquals(listOf(listOf("promo-1", "shown", "true")), events())

        // The page reaches the activity through the object registered as AndroidWebInterface, so
        // calling postMessage on it acts as the page would.
        val bridge = shadowOf(web).getJavascriptInterface("AndroidWebInterface") as WebViewAdInterface
        bridge.postMessage("""{"action": "impression", "value": "page"}""")
        bridge.postMessage("""{"action": "click", "value": "market://details?id=com.example.game"}""")
        bridge.postMessage("""{"action": "closeTemporarily"}""")
        bridge.postMessage("""{"action": "close"}""")
        // impression and click are passed on with their value. closeTemporarily reports hidden
        // true, and close reports hidden false and finishes the activity.
        assertEquals(listOf(listOf("promo-1", "impression", "page"), listOf("promo-1", "click", "market://details?id=com.example.game"),
            listOf("promo-1", "hidden", "true"), listOf("promo-1", "hidden", "false")), events())
        assertTrue(controller.get().isFinishing)

        // Destroying the activity after close reports hidden false a second time, so a listener
        // can receive that event twice.
        controller.pause().stop().destroy()
        assertEquals(listOf(listOf("promo-1", "hidden", "false")), events())
    }

    @Test
    fun aMissingPageIsNotShown() {
        WebViewMoreGames.SetAdEventListener(unity.of(WebViewAdEventListener::class.java))
        // A path with no file behind it reports shown false.
        WebViewMoreGames.ShowMoreGames("promo-2", "/no/such/page.html", "{}")
        assertEquals(listOf(listOf("promo-2", "shown", "false")), events())
    }
}
