/*
 * Drives the consent wrapper against a local consent server, with the Unity side replaced by a
 * class that writes each callback as one line of text. Each test starts the server and initializes
 * the shared instance with an activity built with the test instance. The answer helper runs an
 * action, idles until a new line appears and returns that line, so assertions compare whole
 * callback strings. The tests cover location lookup and its failure, switching rule sets, a first
 * layer shown until a choice is stored, and a second layer saving toggled services.
 */
package com.zalvaza.privacy.usercentrics

import com.galrinia.cms2017.MainActivity
import com.usercentrics.sdk.ConsentTesting.banner
import com.usercentrics.sdk.ConsentTesting.click
import com.usercentrics.sdk.ConsentTesting.idleUntil
import com.usercentrics.sdk.ConsentTesting.readyStatus
import com.usercentrics.sdk.ConsentTesting.startServer
import com.usercentrics.server.UsercentricsServer
import com.zalvaza.privacy.usercentrics.unityproxy.UnityProxyListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class CoreUsercentricsTest {
    /**
     * Each callback is stored as its name followed by its arguments, separated by spaces, so one
     * string holds a whole callback.
     */
    private class Unity : UnityProxyListener {
        val calls = ArrayList<String>()
        override fun GetLocalizationSucceeded(country: String, region: String) { calls += "GetLocalizationSucceeded $country $region" }
        override fun GetLocalizationFailed(error: String) { calls += "GetLocalizationFailed $error" }
        override fun ResponseReceived(json: String) { calls += "ResponseReceived $json" }
        override fun ResponseFailed(error: String) { calls += "ResponseFailed $error" }
    }

    private lateinit var server: UsercentricsServer
    private val unity = Unity()
    private val core = CoreUsercentrics.instance
    /**
     * This is built during construction, before start runs, so initialize in start receives an
     * activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Before
    fun start() {
        server = startServer()
        core.initialize(activity)
    }

    @After
    fun stop() = server.stop()

    /**
     * Swaps System.out for a buffer while the block runs and restores it in finally, even if the
     * block throws. The PrintStream flushes automatically, so all output is in the buffer when it
     * is read.
     */
    private fun printed(block: () -> Unit): String {
        val out = System.out
        val buffer = ByteArrayOutputStream()
        System.setOut(PrintStream(buffer, true))
        try { block() } finally { System.setOut(out) }
        return buffer.toString()
    }

    private fun answer(block: () -> Unit): String {
        val before = unity.calls.size
        block()
        // Waits for the call count to grow rather than for a named callback, so it returns
        // whichever callback arrives first after the block.
        idleUntil { unity.calls.size > before }
        return unity.calls.last()
    }

    /**
     * Builds the expected ResponseReceived line. For example, json("a" to true,
     * shouldCollectConsent = false) gives ResponseReceived
     * {"consents":[{"templateId":"a","status":true}],"shouldCollectConsent":false}.
     */
    private fun json(vararg statuses: Pair<String, Boolean>, shouldCollectConsent: Boolean) =
        "ResponseReceived {\"consents\":[" + statuses.joinToString(",") { "{\"templateId\":\"${it.first}\",\"status\":${it.second}}" } +
            "],\"shouldCollectConsent\":$shouldCollectConsent}"

    @Test
    fun reportsTheServersLocationAndFailsWhenTheSdkCannotBeReady() {
        server.setLocation("US", "CA")
        // Initializing again makes the wrapper read the location just set on the server.
        core.initialize(activity)
        assertEquals("GetLocalizationSucceeded US CA", answer { core.checkCountryAndRegion(unity) })

        // With the server stopped, initialize cannot load the settings, and the lookup fails with
        // that cause in its message.
        server.stop()
        core.initialize(activity)
        assertEquals("GetLocalizationFailed Usercentrics could not load its settings: Connection refused",
            answer { core.checkCountryAndRegion(unity) })
    }

    @Test
    fun theStoredAlternativeRuleSetIsUsedOnTheNextInitializeUntilReset() {
        assertFalse(core.usingAlternativeRuleSet())
        core.reinitialize("alternative-ruleset")
        assertTrue(core.usingAlternativeRuleSet())
        // The rule set chosen by reinitialize is stored, so a later initialize still uses the
        // alternative settings until resetRuleSet is called.
        core.initialize(activity)
        assertEquals("sample-settings-lite", readyStatus().geolocationRuleset!!.activeSettingsId)

        core.resetRuleSet()
        assertFalse(core.usingAlternativeRuleSet())
        assertEquals("sample-settings", readyStatus().geolocationRuleset!!.activeSettingsId)
    }

    @Test
    fun theFirstLayerOpensWithoutADecisionAndItsChoiceIsReportedThenStored() {
        val opened = printed { core.showFirstLayerIfNeeded(unity, true, 1, false); idleUntil { banner != null } }
        // Opening the banner pauses the Unity player, and the choice made on it resumes the
        // player.
        assertTrue(opened.contains("UnityPlayer pause"))
        val accepted = printed { assertEquals(json("consent-manager" to true, "game-analytics" to true, "crash-reports" to true,
            "ad-mediation" to true, "GV89" to true, "GVL10" to true, "GVL32" to true, shouldCollectConsent = true),
            answer { click("Accept all") }) }
        assertTrue(accepted.contains("UnityPlayer resume"))
        assertNull(banner)

        // Once a choice is stored, the same call answers at once with shouldCollectConsent false
        // and opens no banner.
        assertEquals(json("consent-manager" to true, "game-analytics" to true, "crash-reports" to true,
            "ad-mediation" to true, "GV89" to true, "GVL10" to true, "GVL32" to true, shouldCollectConsent = false),
            answer { core.showFirstLayerIfNeeded(unity, true, 1, false) })
        assertNull(banner)

        // With these arguments the first layer opens again, even though a choice is already
        // stored.
        core.showFirstLayerIfNeeded(unity, false, 3, true)
        idleUntil { banner != null }
        // Deny all leaves only consent-manager granted, and the answer no longer asks for consent.
        assertEquals(json("consent-manager" to true, "game-analytics" to false, "crash-reports" to false,
            "ad-mediation" to false, "GV89" to false, "GVL10" to false, "GVL32" to false, shouldCollectConsent = false),
            answer { click("Deny all") })
    }

    @Test
    fun theSecondLayerSavesTheToggledServices() {
        core.showSecondLayer(unity, false)
        idleUntil { banner != null }
        // Toggling one service before Save grants it alongside consent-manager and leaves every
        // other service denied. The answer still says consent should be collected.
        click("Game Analytics")
        assertEquals(json("consent-manager" to true, "game-analytics" to true, "crash-reports" to false,
            "ad-mediation" to false, "GV89" to false, "GVL10" to false, "GVL32" to false, shouldCollectConsent = true),
            answer { click("Save") })
        assertNull(banner)
    }
}
