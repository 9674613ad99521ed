/*
 * Checks single SDK rules by building the internal classes directly rather than through AdnSdk:
 * the queue of events sent before initialization, remote config decoding and its defaults, session
 * continuity, bid token encryption and encoding, and the privacy flags read from the consent
 * tool's shared preferences. Each test makes its own objects, sharing only the application's
 * preferences through prefs.
 */
package io.adn.sdk

import adn.analytics.AdnDataConverter
import io.adn.example.AdnSdkExample
import io.adn.sdk.internal.data.api.local.PrivacyDataSource
import io.adn.sdk.internal.data.api.local.SdkConfigDataSource
import io.adn.sdk.internal.data.api.local.SharedPreferencesDataSource
import io.adn.sdk.internal.data.api.local.EncryptorDataSource
import io.adn.sdk.internal.data.dto.RemoteInitConfigResponse
import io.adn.sdk.internal.data.parser.GppDoNotSellParserImpl
import io.adn.sdk.internal.data.repository.BidTokenCodecImpl
import io.adn.sdk.internal.data.repository.PrivacyRepositoryImpl
import io.adn.sdk.internal.data.repository.SdkConfigRepositoryImpl
import io.adn.sdk.internal.data.repository.SdkSessionRepositoryImpl
import io.adn.sdk.internal.domain.constants.DEFAULT_NEFTA_CLASS_NAMES
import io.adn.sdk.internal.domain.diagnostic.NoOpDiagnosticReporterImpl
import io.adn.sdk.internal.domain.repository.PendingPublisherSignalsQueue
import java.security.SecureRandom
import kotlinx.serialization.json.Json
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdnSdkRulesTest {
    private val prefs = SharedPreferencesDataSource(RuntimeEnvironment.getApplication())

    @Test
    fun eventsBeforeInitKeepTheTenNewest() {
        val queue = PendingPublisherSignalsQueue()
        (1..12).forEach { queue.enqueue("{\"n\":$it}") }
        assertEquals((3..12).map { "{\"n\":$it}" }, queue.drain())
        // drain empties the queue, so a second drain returns nothing.
        assertTrue(queue.drain().isEmpty())
    }

    @Test
    fun remoteConfigMapsItsKeysAndDefaults() {
        // ignoreUnknownKeys lets the unknown key "x" pass instead of failing the decode.
        val config = Json { ignoreUnknownKeys = true }
            .decodeFromString<RemoteInitConfigResponse>("""{"de":true,"sid":60,"bte":false,"tee":false,"x":1}""")
            .mapToRemoteInitConfig()
        assertTrue(config.diagnosticEnabled)
        assertEquals(60, config.sessionInactivityDurationSeconds)
        assertFalse(config.bootTimeEnabled || config.tokenEncryptionEnabled)
        // The payload sets tee to false, yet playable tracking stays on.
        assertTrue(config.playableTrackingEnabled)
        // No class names in the payload, so the default list is used.
        assertEquals(DEFAULT_NEFTA_CLASS_NAMES, config.neftaClassNames)
        // without a cached config: boot time and token encryption on, 300 s session inactivity
        val defaults = SdkConfigDataSource().initConfig
        assertTrue(defaults.bootTimeEnabled && defaults.tokenEncryptionEnabled)
        assertEquals(300, defaults.sessionInactivityDurationSeconds)
    }

    @Test
    fun aShortBackgroundOrAForegroundAloneKeepsTheSession() {
        // A fresh config data source gives the 300 s default inactivity, far longer than this test
        // takes.
        val sessions = SdkSessionRepositoryImpl(prefs, SdkConfigRepositoryImpl(SdkConfigDataSource()))
        sessions.startNewSession()
        val id = sessions.sessionId
        // A foreground with no background before it does not start a session.
        sessions.handleAppForeground()
        sessions.handleAppBackground()
        sessions.handleAppForeground()
        assertEquals(id, sessions.sessionId)
        assertEquals(1, sessions.sessionCount)
    }

    @Test
    fun encryptedTokensDecryptWithTheSharedKeyAndKeepUnknownKeysAsExtraSignals() {
        val codec = BidTokenCodecImpl(AdnDataConverter(), EncryptorDataSource(SecureRandom()), NoOpDiagnosticReporterImpl())
        val json = JSONObject()
            .put("token_index", 2).put("is_nefta_included", true).put("boot_time", 1_700_000_000_000L)
            .put("keyboard_lang", JSONArray(listOf("en_US"))).put("player_level", 12)
        val encrypted = codec.encrypt(json)
        assertTrue(encrypted != codec.encrypt(json)) // a new IV each time
        // An encrypted token and a plain encoded one must decode to the same fields.
        for (data in listOf(AdnSdkExample.decodeToken(encrypted), AdnSdkExample.decodeToken(codec.encode(json)))) {
            assertEquals(2, data.tokenIndex)
            // The boolean true is read as 1.
            assertEquals(1, data.isNeftaIncluded)
            assertEquals(1_700_000_000_000L, data.bootTime)
            assertEquals(listOf("en_US"), data.keyboardLangList)
            // player_level is no known field, so it is kept as JSON in extra signals.
            assertEquals("""{"player_level":12}""", data.extraSignals)
        }
        // put returns the same object, so given is json plus explicit extra signals, which are
        // merged after the unknown keys.
        val given = json.put("extra_signals", """{"tier":"gold"}""")
        assertEquals("""{"player_level":12,"tier":"gold"}""", AdnDataConverter().convert(given).extraSignals)
    }

    @Test
    fun privacyFollowsTheTcfModeAndTheSaleOptOuts() {
        val config = SdkConfigDataSource()
        val source = PrivacyDataSource(prefs)
        val repository = PrivacyRepositoryImpl(source, config, GppDoNotSellParserImpl())
        val cmp = prefs.cmpPreferences
        // commit writes synchronously, so the next sync reads the new values.
        cmp.edit().putInt("IABTCF_gdprApplies", 1).putString("IABTCF_PurposeConsents", "0111").commit()
        // GDPR applies and the stored purpose consents are not enough under the default mode: no
        // consent, no data use.
        assertFalse(repository.sync().hasUserConsent)
        assertFalse(source.canUseData())
        // With tcf_mode 2 the same stored consents give consent and allow data use.
        config.setSdkParameter("tcf_mode", 2)
        assertTrue(repository.sync().hasUserConsent)
        assertTrue(source.canUseData())
        // A GPP string sets doNotSell, and data use is blocked again despite consent.
        cmp.edit().putString("IABGPP_HDR_GppString", "DBABTA~1YYN").commit()
        assertTrue(repository.sync().doNotSell)
        assertFalse(source.canUseData())
        // With the GPP string gone, this US privacy string leaves doNotSell off.
        cmp.edit().remove("IABGPP_HDR_GppString").putString("IABUSPrivacy_String", "1YNN").commit()
        assertFalse(repository.sync().doNotSell)
    }
}
