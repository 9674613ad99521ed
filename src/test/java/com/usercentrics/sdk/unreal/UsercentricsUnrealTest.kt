/*
 * Robolectric tests of the Unreal bridge against the stub server. Before each test, a sender is
 * installed that records every (receiver, content) pair the bridge sends. Asynchronous results are
 * taken from that list with `next`, while the synchronous getters return JSON strings that are
 * parsed directly. Teardown removes the sender, tears down both event subscriptions and stops the
 * server, so no callbacks carry over into the next test.
 */
package com.usercentrics.sdk.unreal

import android.graphics.Color
import android.widget.TextView
import com.galrinia.cms2017.MainActivity
import com.usercentrics.gpp.core.BitString
import com.usercentrics.sdk.ConsentTesting.back
import com.usercentrics.sdk.ConsentTesting.click
import com.usercentrics.sdk.ConsentTesting.findText
import com.usercentrics.sdk.ConsentTesting.idleUntil
import com.usercentrics.sdk.ConsentTesting.startServer
import com.usercentrics.sdk.HeaderImageSettings
import com.usercentrics.sdk.Usercentrics
import com.usercentrics.sdk.UsercentricsEvent
import com.usercentrics.sdk.unreal.model.UnrealBannerSettings
import com.usercentrics.sdk.unreal.provider.UnrealMessageProvider
import com.usercentrics.sdk.unreal.provider.UnrealMessageSender
import com.usercentrics.server.UsercentricsServer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The bridge's static calls as the Unreal engine makes them; its messages as the engine receives them. */
@RunWith(RobolectricTestRunner::class)
class UsercentricsUnrealTest {
    private lateinit var server: UsercentricsServer
    /**
     * Messages are kept in arrival order, so `next` returns the oldest one for a receiver.
     */
    private val messages = ArrayList<Pair<String, String>>()
    /**
     * A getter, so each use fetches the current test application.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        server = startServer()
        UnrealMessageProvider.sender = object : UnrealMessageSender {
            override fun sendUnrealMessage(receiver: String, content: String) {
                messages += receiver to content
            }
        }
    }

    @After
    fun stop() {
        UnrealMessageProvider.sender = null
        UsercentricsEvent.updatedConsentEvent.tearDown()
        UsercentricsEvent.mediationConsentEvent.tearDown()
        server.stop()
    }

    /** Waits for the next message to this receiver and gives its content. */
    private fun next(receiver: String): String {
        idleUntil { messages.any { it.first == receiver } }
        // Returns the oldest message for the receiver and then removes every message to that
        // receiver. If two errors were queued, the first is returned and the second is discarded,
        // so the next call waits for a new message.
        return messages.first { it.first == receiver }.second.also { messages.removeAll { m -> m.first == receiver } }
    }

    private fun json(text: String) = Json.parseToJsonElement(text).jsonObject

    private fun JsonObject.text(key: String) = getValue(key).jsonPrimitive.content

    /**
     * Consent mediation is on by default, which the mediation event in the decisions test relies
     * on.
     */
    private fun init(options: String = """{"settingsId":"sample-settings","consentMediation":true}""") {
        UsercentricsUnreal.init(context, options)
        next("HandleInitSuccess")
    }

    @Test
    fun initReportsTheReadyStatusOrWhatIsWrong() {
        // Unparsable options and a null context are each reported through HandleInitError rather
        // than thrown.
        UsercentricsUnreal.init(context, "not json")
        assertEquals("You have passed a null or empty argument.", next("HandleInitError"))
        UsercentricsUnreal.init(null, "{}")
        assertEquals("App context is null", next("HandleInitError"))
        UsercentricsUnreal.init(context, """{"settingsId":"sample-settings","loggerLevel":3}""")
        val status = json(next("HandleInitSuccess"))
        assertEquals("true", status.text("shouldCollectConsent"))
        assertEquals("sample-settings", status.getValue("geolocationRuleset").jsonObject.text("activeSettingsId"))
        // Four consents, one for each service in the stub settings.
        assertEquals(4, status.getValue("consents").jsonArray.size)
    }

    @Test
    fun decisionsWhileSubscribedComeAsEventsAndSavesAnswerWithTheConsents() {
        init()
        // Both subscriptions are made before the decision, so its events are sent as messages.
        UsercentricsUnreal.subscribeOnConsentUpdated()
        UsercentricsUnreal.subscribeOnConsentMediation()
        UsercentricsUnreal.acceptAllFirstLayerForTCF()
        val updated = json(next("HandleOnConsentUpdated"))
        assertTrue(updated.getValue("consents").jsonArray.all { it.jsonObject.text("status") == "true" })
        assertEquals("1~89", updated.text("acString"))
        val mediation = json(next("HandleOnConsentMediation")).getValue("applied").jsonArray.map { it.jsonObject }
        assertEquals(listOf("Firebase Crashlytics" to "false", "Amazon Ads" to "true"), mediation.map { it.text("name") to it.text("mediated") })

        // After disposing the update subscription, the later decisions must not produce
        // HandleOnConsentUpdated, as the check below confirms.
        UsercentricsUnreal.disposeOnConsentUpdatedSubscription()
        UsercentricsUnreal.denyAllFirstLayerForGDPR()
        val saved = json(UsercentricsUnreal.saveDecisionsForGDPR("""{"decisions":[{"serviceId":"game-analytics","consent":true}]}"""))
        // After `denyAll`, granting game-analytics leaves two of the four consents granted.
        assertEquals(listOf("true", "true", "false", "false"), saved.getValue("consents").jsonArray.map { it.jsonObject.text("status") })
        assertEquals(emptyList<String>(), messages.filter { it.first == "HandleOnConsentUpdated" })
        // Malformed JSON returns an empty string and sends the error through HandleInitError.
        assertEquals("", UsercentricsUnreal.saveDecisionsForGDPR("""{"decisions":"""))
        assertEquals("You have passed a null or empty argument.", next("HandleInitError"))

        // Purpose 7's legitimate interest is refused, then vendor 10 is consented. One of the four
        // purposes should then report false.
        UsercentricsUnreal.denyAllFirstLayerForTCF("""{"7":false}""")
        UsercentricsUnreal.saveDecisionsForTCF("""{"vendors":[{"id":10,"consent":true}]}""", """{"decisions":[]}""")
        UsercentricsUnreal.getTCFData()
        val tcf = json(next("HandleTCFData"))
        assertEquals(listOf("true", "false"), tcf.getValue("vendors").jsonArray.map { it.jsonObject.text("_consent") })
        assertEquals(listOf("true", "true", "false", "true"), tcf.getValue("purposes").jsonArray.map { it.jsonObject.text("_legitimateInterestConsent") })
    }

    @Test
    fun theGettersAnswerFromTheSettingsAndTheDecisions() {
        init()
        // These getters answer synchronously with JSON strings.
        val cmp = json(UsercentricsUnreal.getCmpData())
        assertEquals("1", cmp.text("activeVariant"))
        assertEquals("0", cmp.getValue("publishedApps").jsonArray.single().jsonObject.text("platform"))
        assertEquals("We value your privacy", json(UsercentricsUnreal.getFirstLayerSettings()!!).text("title"))
        // In the US Privacy string, the third character is the opt-out-of-sale flag. It changes
        // from "-" to "Y" after the CCPA opt-out.
        assertEquals("1Y-Y", json(UsercentricsUnreal.getUSPData()).text("uspString"))
        UsercentricsUnreal.saveOptOutForCCPA(true)
        assertEquals("1YYY", json(UsercentricsUnreal.getUSPData()).text("uspString"))
        assertEquals("1~", json(UsercentricsUnreal.getAdditionalConsentModeData()).text("acString"))
        UsercentricsUnreal.setABTestingVariant("variantB")
        assertEquals("variantB", UsercentricsUnreal.getABTestingVariant())
        assertEquals(UsercentricsUnreal.getControllerId(), json(UsercentricsUnreal.getUserSessionData()).text("controllerId"))

        // the TC string: version 2, the CMP id set, the vendors' consent bits after the fixed fields
        UsercentricsUnreal.setCmpId(300)
        // Grants vendor 32 alone, so the vendor bit field below has a single set bit at position
        // 32.
        UsercentricsUnreal.saveDecisionsForTCF("""{"vendors":[{"id":32,"consent":true}]}""", """{"decisions":[]}""")
        UsercentricsUnreal.getTCFData()
        val bits = BitString.decode(json(next("HandleTCFData")).text("tcString"))
        // In the TCF v2 core string, bits 0–5 hold the version and bits 78–89 hold the CMP id.
        // Vendor consents start at bit 213.
        assertEquals(2, bits.substring(0, 6).toInt(2))
        assertEquals(300, bits.substring(78, 90).toInt(2))
        val vendors = bits.substring(213)
        // The first 16 bits give the highest vendor id, 32. A 0 then marks a bit field, whose 32
        // bits have only vendor 32 set.
        assertEquals(32, vendors.substring(0, 16).toInt(2))
        assertEquals("0" + "0".repeat(31) + "1", vendors.substring(16, 49))
    }

    @Test
    fun theSessionIsClearedRestoredFromTheServerAndTheLanguageChanged() {
        init()
        UsercentricsUnreal.acceptAllFirstLayerForGDPR()
        val controllerId = UsercentricsUnreal.getControllerId()
        // the decision reaches the server in the background
        idleUntil { runCatching { java.net.URL("${server.baseUrl}/sessions/$controllerId").readText() }.isSuccess }
        // Clearing gives a new controller id and makes consent required again.
        UsercentricsUnreal.clearUserSession()
        assertEquals("true", json(next("HandleClearSuccess")).text("shouldCollectConsent"))
        assertNotEquals(controllerId, UsercentricsUnreal.getControllerId())
        UsercentricsUnreal.restoreUserSession(controllerId)
        assertEquals("false", json(next("HandleRestoreSuccess")).text("shouldCollectConsent"))
        assertEquals(controllerId, UsercentricsUnreal.getControllerId())
        // An unknown id makes the server answer 404, and the error message ends with "HTTP 404".
        UsercentricsUnreal.restoreUserSession("unknown")
        assertTrue(next("HandleRestoreError").endsWith("HTTP 404"))

        // German is available in the stub settings and French is not. Switching back to English
        // restores the English labels.
        UsercentricsUnreal.changeLanguage("de")
        assertEquals("", next("HandleLanguageChangeSuccess"))
        assertEquals("Alle akzeptieren", Usercentrics.getInstance().getCMPData().settings.labels.acceptAll)
        UsercentricsUnreal.changeLanguage("fr")
        assertTrue(next("HandleLanguageChangeError").contains("fr is not available"))
        UsercentricsUnreal.changeLanguage("en")
        assertEquals("", next("HandleLanguageChangeSuccess"))
        assertEquals("Accept all", Usercentrics.getInstance().getCMPData().settings.labels.acceptAll)
    }

    @Test
    fun theBannerIsStyledFromTheEngineJsonAndAnswersTheChoice() {
        init()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        UsercentricsUnrealBanner(activity).showFirstLayer(
            """{"firstLayerStyleSettings":{"title":{"textColor":"#B00020"},"buttonLayout":{"type":2,"buttons":[{"type":0},{"type":1}]}}}"""
        )
        // The banner is shown asynchronously, so the test waits until its title appears.
        idleUntil { findText("Privacy settings") != null }
        assertEquals(Color.parseColor("#B00020"), (findText("Privacy settings") as TextView).currentTextColor)
        click("Accept all")
        val response = json(next("HandleBannerResponse"))
        assertEquals("0", response.text("userInteraction"))
        assertEquals(UsercentricsUnreal.getControllerId(), response.text("controllerId"))

        // Null settings show the default second layer. Dismissing it with back sends the literal
        // "null".
        UsercentricsUnrealBanner(activity).showSecondLayer(null)
        idleUntil { findText("Save") != null }
        back()
        assertEquals("null", next("HandleBannerResponse"))

        // a hidden header needs no image address
        val hidden = UnrealUIJsonParser().json.decodeFromString<UnrealBannerSettings>("""{"firstLayerStyleSettings":{"headerImage":{"imageType":3}}}""")
        assertEquals(HeaderImageSettings.Hidden, hidden.toBannerSettings().firstLayerStyleSettings?.headerImage)
    }
}
