/*
 * Tests of the SDK's consent state against a stub server. The server serves a copy of the stub
 * files in a temporary folder, so a test can edit the settings on disk. `ready` re-initializes the
 * SDK with the application context and blocks until the SDK is ready; calling it again stands in
 * for an app restart. Consent lists are compared as maps from template id to status.
 */
package com.usercentrics.sdk

import com.usercentrics.sdk.ConsentTesting.readyStatus
import com.usercentrics.sdk.ConsentTesting.startServer
import com.usercentrics.sdk.models.settings.UsercentricsConsentType.EXPLICIT
import com.usercentrics.server.UsercentricsServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UsercentricsSDKTest {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var server: UsercentricsServer

    @Before
    fun start() {
        // Each test gets its own copy, so a settings edit is discarded with the temporary folder
        // and never reaches the shared stubs.
        File("stubs/usercentrics-server").copyRecursively(folder.root)
        server = startServer(folder.root)
    }

    @After
    fun stop() = server.stop()

    /**
     * The empty default means no ruleset is requested, which the last test relies on to get a null
     * `geolocationRuleset`.
     */
    private fun ready(ruleSetId: String = ""): UsercentricsReadyStatus {
        Usercentrics.initialize(RuntimeEnvironment.getApplication(), UsercentricsOptions(settingsId = "sample-settings", ruleSetId = ruleSetId))
        return readyStatus()
    }

    /**
     * `associate` keeps the last entry when two consents share a template id.
     */
    private fun List<UsercentricsServiceConsent>.statuses() = associate { it.templateId to it.status }

    /**
     * The four template ids in the stub settings, mapped to the statuses given in parameter order.
     */
    private fun statuses(essential: Boolean, analytics: Boolean, crashReports: Boolean, ads: Boolean) = mapOf(
        "consent-manager" to essential, "game-analytics" to analytics, "crash-reports" to crashReports, "ad-mediation" to ads
    )

    @Test
    fun consentIsCollectedOnceForEachSettingsVersionAndADecisionSurvivesARestart() {
        assertTrue(ready().shouldCollectConsent)
        Usercentrics.getInstance().acceptAll(EXPLICIT)
        // After `acceptAll`, `isReady` reports that no consent is needed, without a new
        // initialization.
        assertFalse(readyStatus().shouldCollectConsent)

        val restarted = ready()
        assertFalse(restarted.shouldCollectConsent)
        assertEquals(statuses(true, true, true, true), restarted.consents.statuses())

        val settings = File(folder.root, "settings/sample-settings.json")
        // Bumping the settings version from 3.2.0 to 3.3.0 makes the SDK ask for consent again.
        // The statuses accepted earlier still load.
        settings.writeText(settings.readText().replace("\"3.2.0\"", "\"3.3.0\""))
        val newVersion = ready()
        assertTrue(newVersion.shouldCollectConsent)
        assertEquals(statuses(true, true, true, true), newVersion.consents.statuses())
    }

    @Test
    fun essentialServicesStayGrantedAndSavedDecisionsLeaveTheVendorsAlone() {
        // On a fresh start only the essential consent-manager service is granted.
        assertEquals(statuses(true, false, false, false), ready().consents.statuses())
        val sdk = Usercentrics.getInstance()
        assertEquals(statuses(true, false, false, false), sdk.denyAll(EXPLICIT).statuses())
        sdk.acceptAll(EXPLICIT)
        // The attempt to deny consent-manager has no effect. Crash-reports and ad-mediation are
        // not in the decisions, so they keep the grants from `acceptAll`.
        val saved = sdk.saveDecisions(listOf(UserDecision("consent-manager", false), UserDecision("game-analytics", false)), EXPLICIT)
        assertEquals(statuses(true, false, true, true), saved.statuses())
        assertEquals(3, saved.first { it.templateId == "game-analytics" }.history.size)
        // Service decisions must leave both TCF vendors consented.
        sdk.getTCFData { assertEquals(listOf(true, true), it.vendors.map { vendor -> vendor.consent }) }
        // After `acceptAll` the additional consent string lists one provider. After `denyAll` it
        // keeps only the "1~" prefix with no ids.
        assertEquals("1~89", sdk.getAdditionalConsentModeData().acString)
        sdk.denyAll(EXPLICIT)
        assertEquals("1~", sdk.getAdditionalConsentModeData().acString)
    }

    @Test
    fun theRuleOfTheRegionWinsOverTheCountryWhichWinsOverTheDefault() {
        // The stub server reports this location. The ruleset then picks the settings by region
        // first, then by country, then by its default.
        server.setLocation("US", "NY")
        val country = ready("sample-ruleset")
        assertEquals(GeolocationRuleset("sample-settings", false), country.geolocationRuleset)
        assertFalse(country.shouldCollectConsent)
        server.setLocation("US", "CA")
        assertTrue(ready("sample-ruleset").shouldCollectConsent)
        server.setLocation("FR", "IDF")
        assertEquals(GeolocationRuleset("sample-settings", true), ready("sample-ruleset").geolocationRuleset)

        // Without a ruleset id no geolocation ruleset is reported, and consent is still required.
        val bySettingsId = ready()
        assertNull(bySettingsId.geolocationRuleset)
        assertTrue(bySettingsId.shouldCollectConsent)
    }
}
