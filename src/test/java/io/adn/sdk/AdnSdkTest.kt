/*
 * Exercises the public AdnSdk calls against the shared test servers after AdnTesting's single
 * initialization, reading results from bid tokens, saved preferences and the bodies posted to the
 * collector endpoints. Asynchronous work is awaited by alternately idling Robolectric's main
 * looper and sleeping, since background work posts back to that looper. Token counters, settings
 * and server logs carry over between tests, so checks compare counters relatively or search the
 * whole request log.
 */
package io.adn.sdk

import adn.analytics.Analytics
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import io.adn.example.AdnSdkExample
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnInitializationStatus
import io.adn.sdk.publisher.AdnSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The SDK's jobs through its public API, as the mediation adapter calls it, after the one
 * initialization of [AdnTesting].
 */
@RunWith(RobolectricTestRunner::class)
class AdnSdkTest {
    /**
     * Getters, so each read returns the current shared value.
     */
    private val servers get() = AdnTesting.servers
    private val status get() = AdnTesting.status

    /**
     * One round idles the main looper and sleeps 25 ms; the default 40 rounds last at least one
     * second.
     */
    private fun settle(rounds: Int = 40) = repeat(rounds) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(25)
    }

    /**
     * Up to 200 single rounds, at least 5 s; the final assertion fails the test if the condition
     * still does not hold.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(200) { if (!condition()) settle(1) }
        assertTrue(condition())
    }

    private val sdkPrefs get() = SdkInjector.sdkModule.sharedPreferencesDataSource.sharedPreferences

    @Before
    fun initializeOnce() = AdnTesting.initializeOnce()

    /**
     * Asks for one token and decodes it; the extra settle after it arrives lets a duplicate
     * callback show up, which the size check then catches.
     */
    private fun token(placement: AdnAdPlacement): Analytics.AnalyticsData {
        val tokens = mutableListOf<String>()
        AdnSdk.getBidToken(placement) { tokens += it }
        waitFor { tokens.isNotEmpty() }
        settle(4)
        assertEquals(1, tokens.size)
        return AdnSdkExample.decodeToken(tokens.single())
    }

    @Test
    fun initializeSucceedsAndRunsThePostInitWork() {
        assertEquals(AdnInitializationStatus.Success, status)
        assertTrue(AdnSdk.isInitialized())
        // The app open count is 1: the SDK was initialized once in this process.
        assertEquals(1, sdkPrefs.getInt("sdk_app_open_count", 0))
        assertTrue(sdkPrefs.getString("sdk_install_time", null) != null)
        // Exactly one init request reached the servers.
        assertEquals(1, servers.requests("/v1/init").size)
        // the cached config of the previous start is the one in use
        assertTrue(AdnSdk.logSdkDebugInfo().contains("session inactivity: 1 s"))
    }

    @Test
    fun bidTokensCarryTheDeviceAndAdvanceTheirCounters() {
        val first = token(AdnAdPlacement.INTERSTITIAL)
        val second = token(AdnAdPlacement.REWARDED)
        val third = token(AdnAdPlacement.INTERSTITIAL)
        // The global index advances across placements, while tokenIndex advances only within a
        // placement: third is the second interstitial token, so its tokenIndex is one more than
        // first's.
        assertEquals(first.globalTokenIndex + 1, second.globalTokenIndex)
        assertEquals(first.globalTokenIndex + 2, third.globalTokenIndex)
        assertEquals(first.tokenIndex + 1, third.tokenIndex)
        assertEquals("4.30.0", first.sdkVersion)
        assertEquals("robolectric", first.deviceModel)
        // The token's app version matches the installed package's versionName.
        assertEquals(RuntimeEnvironment.getApplication().packageManager.getPackageInfo("com.galrinia.cms2017", 0).versionName, first.appVersion)
        assertTrue(first.hasScreenWidth() && first.hasNativeAppOpenCountSinceInstallV2())
    }

    @Test
    fun settingsChangeTheTokenTheDiagnosticsAndThePrivacyReading() {
        AdnSdk.setTestMode(true)
        AdnSdk.setMediationType(io.adn.sdk.publisher.AdnMediationType.LEVEL_PLAY)
        AdnSdk.setAdsMuted(true)
        assertEquals(1, token(AdnAdPlacement.NATIVE).testMode)
        settle()
        // The mediation type is posted to the collector as "levelplay".
        assertTrue(servers.requests("/sdk").last().body.contains("\"mediation_type\":\"levelplay\""))
        // TCF enforced, and the consent tool stored no purpose-1 consent: no consent-based data
        AdnSdk.setSdkParameter("tcf_mode", "1")
        AdnSdk.setPublisherSignals("""{"level":3}""")
        val withoutConsent = token(AdnAdPlacement.NATIVE)
        assertEquals(0, withoutConsent.adsConsentGiven)
        // Without consent, extra signals and screen width are left out of the token.
        assertTrue(!withoutConsent.hasExtraSignals() && !withoutConsent.hasScreenWidth())
        // Leaves tcf_mode 2 and test mode off, since the SDK state carries over to the tests that
        // follow.
        AdnSdk.setSdkParameter("tcf_mode", 2)
        AdnSdk.setTestMode(false)
        assertEquals(0, token(AdnAdPlacement.NATIVE).testMode)
        assertTrue(AdnSdk.logSdkDebugInfo().contains("ads muted: true"))
    }

    @Test
    fun publisherSignalsReachTheTokenAndTheCollector() {
        AdnSdk.setPublisherSignals("""{"level":3}""")
        // The map is merged with the earlier JSON signals, not replacing them.
        AdnSdk.setPublisherSignals(mapOf("vip" to true))
        // The context is not in the token; it travels with the posted signals event.
        AdnSdk.setPublisherSignalsContext("""{"screen":"shop"}""")
        assertEquals("""{"level":3,"vip":true}""", token(AdnAdPlacement.REWARDED).extraSignals)
        AdnSdk.sendPublisherSignalsEvent("""{"name":"purchase"}""")
        // Invalid JSON is not sent as an event; it is reported as a
        // publisher_signals_stream_failure diagnostic carrying the raw text.
        AdnSdk.sendPublisherSignalsEvent("{broken")
        waitFor { servers.requests("/sdk-signals").any { it.body.contains("\"name\":\"purchase\"") } }
        val posted = servers.requests("/sdk-signals").first { it.body.contains("purchase") }.body
        assertTrue(posted.contains("\"screen\":\"shop\"") && posted.contains("\"schema_version\":\"1.0\""))
        waitFor { servers.requests("/sdk").any { it.body.contains("publisher_signals_stream_failure") && it.body.contains("{broken") } }
    }

    @Test
    fun versionAndDebugInfo() {
        assertEquals("4.30.0", AdnSdk.getVersion())
        val info = AdnSdk.logSdkDebugInfo()
        assertTrue(info, info.startsWith("ADN SDK 4.30.0\ninitialized: true"))
    }

    @Test
    fun verboseModePostsDiagnosticEventsToTheCollector() {
        token(AdnAdPlacement.INTERSTITIAL)
        // Each token generation posts a success diagnostic to the /sdk endpoint.
        waitFor { servers.requests("/sdk").any { it.body.contains("\"diagnostic_event_name\":\"ad_token_generation_success\"") } }
        assertTrue(servers.requests("/sdk").any { it.body.contains("privacy_initializer_success") })
    }

    @Test
    fun aLongBackgroundStartsANewSession() {
        val observer = SdkInjector.sdkModule.appLifecycleObserver
        val sessions = SdkInjector.sdkModule.sdkSessionRepository
        val before = sessions.sessionCount
        val owner = ProcessLifecycleOwner.get()
        // The 1.1 s pause after ON_STOP is longer than the 1 s inactivity of the cached config, so
        // ON_START starts a new session.
        observer.onStateChanged(owner, Lifecycle.Event.ON_STOP)
        Thread.sleep(1100)
        observer.onStateChanged(owner, Lifecycle.Event.ON_START)
        assertEquals(before + 1, sessions.sessionCount)
        // Both the foreground and background events are posted as signals.
        waitFor { servers.requests("/sdk-signals").any { it.body.contains("app_foreground") } }
        assertTrue(servers.requests("/sdk-signals").any { it.body.contains("app_background") })
    }
}
