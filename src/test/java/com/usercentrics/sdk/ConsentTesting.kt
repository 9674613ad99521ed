/*
 * Test helpers shared by the Robolectric suites, which start the server before they initialize the
 * SDK. `startServer` runs a stub server and writes its base URL into the app's manifest metadata
 * under the SDK's BASE_URL key. The other helpers drive the main looper and work on the dialog
 * that was shown last.
 */
package com.usercentrics.sdk

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.usercentrics.server.UsercentricsServer
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The servers' replacement on a free port, the app's BASE_URL pointed at it; waiting; the banner. */
object ConsentTesting {
    fun startServer(root: File = File("stubs/usercentrics-server")): UsercentricsServer {
        // Port 0 makes the system choose the port, and `server.baseUrl` carries whichever one was
        // picked.
        val server = UsercentricsServer(0, root)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData
            .putString("com.usercentrics.sdk.BASE_URL", server.baseUrl)
        return server
    }

    /** Runs the main looper until the condition holds (the SDK loads in the background). */
    fun idleUntil(condition: () -> Boolean) {
        // 2,000 rounds with a 10 ms sleep in each give roughly 20 seconds, plus idling time,
        // before the test fails.
        repeat(2_000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    fun readyStatus(): UsercentricsReadyStatus {
        var status: UsercentricsReadyStatus? = null
        // Either callback ends the wait: success stores the status, and failure fails the test at
        // once with the error's message.
        Usercentrics.isReady({ status = it }, { fail(it.message) })
        idleUntil { status != null }
        return status!!
    }

    /**
     * Null when no dialog has been shown or the latest one was dismissed, so a test can assert
     * that the banner has closed.
     */
    val banner: Dialog? get() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /**
     * Depth-first search in child order. It matches only a shown TextView whose whole text equals
     * `text`. The default root throws if no banner is showing.
     */
    fun findText(text: String, view: View = banner!!.window!!.decorView): View? = when {
        view is TextView && view.text.toString() == text && view.isShown -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(text, view.getChildAt(it)) }
        else -> null
    }

    fun back() {
        banner!!.onBackPressed()
        // Idling after the press lets dismissal handlers and callbacks run before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun click(text: String) {
        findText(text)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
