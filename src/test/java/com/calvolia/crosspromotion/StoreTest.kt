/*
 * Checks that Store starts three kinds of intent. The first is a store page view bound to a store
 * package, the second launches an installed app by its package, and the third starts a deeplink
 * for a result with its extras. When no app can take the intent, the test checks that nothing
 * starts and no exception escapes.
 */
package com.calvolia.crosspromotion

import android.content.Intent
import com.galrinia.cms2017.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StoreTest {
    /**
     * The shadow of a set-up MainActivity records the started intents, which are read back one at
     * a time with nextStartedActivity.
     */
    private val activity = shadowOf(Robolectric.buildActivity(MainActivity::class.java).setup().get())

    @Test
    fun opensTheStorePageTheAppAndTheDeeplink() {
        Store.Open("com.android.vending", "market://details?id=com.example.game")
        val store = activity.nextStartedActivity
        // The intent carries ACTION_VIEW, the store URL as its data, and the store package, so
        // only that store app can take it.
        assertEquals(listOf(Intent.ACTION_VIEW, "market://details?id=com.example.game", "com.android.vending"), listOf(store.action, store.dataString, store.`package`))

        Store.OpenAppDirectly("com.galrinia.cms2017")
        // Opening this app's own package starts MainActivity.
        assertEquals(MainActivity::class.java.name, activity.nextStartedActivity.component?.className)

        Store.OpenDeeplinkWithIntent("com.example.game", "game://promo", true, "ad-unit-7")
        val deeplink = activity.nextStartedActivityForResult
        // The deeplink is started for a result with request code 0 and carries the overlay flag
        // and the caller id as extras.
        assertEquals(listOf("game://promo", "com.example.game", true, "ad-unit-7", 0),
            listOf(deeplink.intent.dataString, deeplink.intent.`package`, deeplink.intent.getBooleanExtra("overlay", false), deeplink.intent.getStringExtra("callerId"), deeplink.requestCode))
    }

    @Test
    fun aMissingAppIsLoggedNotThrown() {
        // checkActivities(true) makes a start fail when no installed activity resolves the intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        Store.Open("com.example.missing", "market://details?id=com.example.game")
        Store.OpenAppDirectly("com.example.missing")
        Store.OpenDeeplinkWithIntent("com.example.missing", "game://promo", false, "ad-unit-7")
        // Each of the three calls has to handle that failure itself, and none of them leaves a
        // started intent behind.
        assertNull(activity.nextStartedActivity)
    }
}
