/*
 * Checks that UrlHandler.openBrowser starts a view intent for a URL only when an installed
 * activity can handle it. It calls its error callback when none can and its complete callback when
 * one does.
 */
package com.renlarix.sdk.utils

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UrlHandlerTest {
    @Test
    fun opensTheUrlInABrowserOnlyWhenOneIsThere() {
        val app = RuntimeEnvironment.getApplication()
        val url = "https://example.com/landing"
        val results = mutableListOf<String>()
        UrlHandler.openBrowser(url, app, { results += "complete" }, { results += "error" })
        // With no browser installed, nothing is started and only the error callback runs.
        assertNull(shadowOf(app).nextStartedActivity)

        // A browser that handles web links.
        val browser = ComponentName("com.example.browser", "Browser")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            // Implicit intents resolve only to filters that include the default category, so the
            // browser's https filter declares it.
            addDataScheme("https")
        })
        UrlHandler.openBrowser(url, app, { results += "complete" }, { results += "error" })
        // Each attempt runs one callback: error for the first attempt, complete for the second.
        assertEquals(listOf("error", "complete"), results)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to url, started.action to started.dataString)
        // The intent must carry NEW_TASK because it is started from the application context, not
        // from an activity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
