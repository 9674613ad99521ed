/*
 * Runs the consent banner against a local settings server that is started before each test and
 * stopped after it. Each UI test first initialises Usercentrics with a settings id and waits for
 * the ready status. It then shows a layer and clicks through it by visible text using the
 * ConsentTesting helpers, collecting every user response in responses. The gate, snapshot and
 * storage mapper tests call those classes directly and build their inputs in place.
 */
package com.usercentrics.sdk

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import com.galrinia.cms2017.MainActivity
import com.usercentrics.sdk.ConsentTesting.banner
import com.usercentrics.sdk.ConsentTesting.click
import com.usercentrics.sdk.ConsentTesting.findText
import com.usercentrics.sdk.ConsentTesting.readyStatus
import com.usercentrics.sdk.ConsentTesting.startServer
import com.usercentrics.sdk.models.common.UsercentricsVariant
import com.usercentrics.sdk.models.settings.PredefinedUICookieInformationLabels
import com.usercentrics.sdk.models.settings.PredefinedUIStorageInformationServiceContent
import com.usercentrics.sdk.predefinedUI.DefaultDenyAllGateEvaluator
import com.usercentrics.sdk.predefinedUI.DenyAllGateResult
import com.usercentrics.sdk.services.deviceStorage.DeviceStorage
import com.usercentrics.sdk.services.tcf.TCFDecisionUILayer.FIRST_LAYER
import com.usercentrics.sdk.services.tcf.TCFDecisionUILayer.SECOND_LAYER
import com.usercentrics.sdk.services.tcf.TCFUseCase
import com.usercentrics.sdk.ui.PredefinedUIInteraction
import com.usercentrics.sdk.unity.data.UnityConsentOrPaySettings
import com.usercentrics.sdk.v2.banner.service.mapper.gdpr.storageInfo.GDPRStorageInformationHolder
import com.usercentrics.sdk.v2.banner.service.mapper.gdpr.storageInfo.GDPRStorageInformationMapper
import com.usercentrics.sdk.v2.settings.data.ConsentDisclosure
import com.usercentrics.sdk.v2.settings.data.ConsentDisclosureObject
import com.usercentrics.server.UsercentricsServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The consent-or-pay first layer and its header, the deny-all gate, and the second layer's exempt card and storage information. */
@RunWith(RobolectricTestRunner::class)
class ConsentBannerPartsTest {
    /**
     * lateinit because the server is created in start(), which runs before every test. stop()
     * shuts it down after each test.
     */
    private lateinit var server: UsercentricsServer
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * Collects the responses of the shown layer in order. Tests expect it to stay empty until a
     * decision is final.
     */
    private val responses = ArrayList<UsercentricsConsentUserResponse?>()

    @Before
    fun start() {
        server = startServer()
    }

    @After
    fun stop() = server.stop()

    private fun ready(settingsId: String) {
        Usercentrics.initialize(activity, UsercentricsOptions(settingsId = settingsId))
        readyStatus()
    }

    @Test
    fun consentOrPayOffersTheSubscriptionAndDenyAllLeadsBackToItUntilOneIsActive() {
        // sample-settings-cop is the settings id used wherever consent or pay is needed.
        ready("sample-settings-cop")
        UsercentricsBanner(activity).showFirstLayer { responses += it }
        // With consent or pay, the first layer offers no Deny all.
        assertNull(findText("Deny all"))
        click("Subscribe")
        // filterEquals compares the intent's action, data, type, class, package and categories but
        // ignores extras and flags. So only the view of the subscription page is checked.
        assertEquals(Intent(Intent.ACTION_VIEW).setData(android.net.Uri.parse("https://game.example/subscribe")).filterEquals(
            shadowOf(activity.application).nextStartedActivity), true)
        click("More")
        click("Deny all")
        assertNotNull(findText("Play without ads"))
        // With no subscription active, Deny all on the second layer leads back to the first layer,
        // which shows Play without ads, and no response is reported.
        assertEquals(emptyList<Any>(), responses)

        // commit() writes the flag at once, so the next Deny all already sees an active
        // subscription in the usercentrics preferences.
        activity.getSharedPreferences("usercentrics", 0).edit().putBoolean("consentOrPaySubscriptionActive", true).commit()
        click("More")
        click("Deny all")
        // Now Deny all is final: there is exactly one DENY_ALL response, and the banner is gone.
        assertEquals(PredefinedUIInteraction.DENY_ALL, responses.single()!!.userInteraction)
        assertNull(banner)
    }

    @Test
    fun theConsentOrPayHeaderShowsTheStylesImageElseTheGeneralLogo() {
        ready("sample-settings-cop")
        // The header counts as shown when the window's view tree holds a plain View, not a
        // subclass, with a GradientDrawable background.
        fun placeholder(view: View): Boolean = view.javaClass == View::class.java && view.background is GradientDrawable ||
            view is ViewGroup && (0 until view.childCount).any { placeholder(view.getChildAt(it)) }
        fun header(settings: BannerSettings): Boolean {
            UsercentricsBanner(activity, settings).showFirstLayer {}
            // Dismissing after each check lets the next call show a new banner.
            return placeholder(banner!!.window!!.decorView).also { banner!!.dismiss() }
        }
        val image = UsercentricsImage.ImageUrl("https://game.example/header.png")
        // A first-layer header image is shown, and failing that the general logo. Hidden hides the
        // logo too, and with nothing set no header appears.
        assertTrue(header(BannerSettings(firstLayerStyleSettings = FirstLayerStyleSettings(headerImage = HeaderImageSettings.LogoSettings(image)))))
        assertTrue(header(BannerSettings(GeneralStyleSettings(logoImage = image))))
        assertFalse(header(BannerSettings(GeneralStyleSettings(logoImage = image), FirstLayerStyleSettings(headerImage = HeaderImageSettings.Hidden))))
        assertFalse(header(BannerSettings()))
    }

    @Test
    fun theDenyAllGateRedirectsOnlyTheTcfSecondLayerWithConsentOrPayAndNoSubscription() {
        // Anonymous objects answer only the subscription and consent-or-pay questions, so each
        // case sets just those two flags.
        fun gate(consentOrPay: Boolean, subscribed: Boolean) = DefaultDenyAllGateEvaluator(
            object : DeviceStorage { override fun getConsentOrPaySubscriptionActive() = subscribed },
            object : TCFUseCase { override fun isConsentOrPayEnabled() = consentOrPay }
        )
        // Only TCF on the second layer, with consent or pay on and no subscription, redirects.
        // Changing any one of those four inputs gives Proceed.
        assertEquals(DenyAllGateResult.RedirectToFirstLayer, gate(true, false).evaluate(UsercentricsVariant.TCF, SECOND_LAYER))
        assertEquals(DenyAllGateResult.Proceed, gate(true, false).evaluate(UsercentricsVariant.TCF, FIRST_LAYER))
        assertEquals(DenyAllGateResult.Proceed, gate(true, false).evaluate(UsercentricsVariant.GDPR, SECOND_LAYER))
        assertEquals(DenyAllGateResult.Proceed, gate(false, false).evaluate(UsercentricsVariant.TCF, SECOND_LAYER))
        assertEquals(DenyAllGateResult.Proceed, gate(true, true).evaluate(UsercentricsVariant.TCF, SECOND_LAYER))
    }

    @Test
    fun theUnitySnapshotCarriesTheKeysOfTheRestrictionMaps() {
        ready("sample-settings-cop")
        val tcf2 = Usercentrics.getInstance().getCMPData().settings.tcf2!!
        // Given tcf2, the snapshot turns the restriction maps into lists. Publisher restrictions
        // become their keys, here "1", and each purpose and special feature keeps its isFlexible
        // flag.
        val snapshot = UnityConsentOrPaySettings(tcf2.consentOrPay!!, tcf2)
        assertEquals(listOf("1"), snapshot.publisherRestrictions)
        assertEquals(listOf(true), snapshot.changedPurposesConsentOrPay!!.map { it.isFlexible })
        assertEquals(listOf(false), snapshot.specialFeaturesConsentOrPay!!.map { it.isFlexible })
        // Built without tcf2, the snapshot has no changed purposes.
        assertNull(UnityConsentOrPaySettings(tcf2.consentOrPay!!).changedPurposesConsentOrPay)
    }

    @Test
    fun theExemptCardSwitchesEveryOptionalServiceOffAndOnAgain() {
        ready("sample-settings")
        UsercentricsBanner(activity).showSecondLayer { responses += it }
        click("Opt in all")
        // The Game Analytics switch is found by its label and is on after opting in.
        assertEquals(true, (findText("Game Analytics") as android.widget.Switch).isChecked)
        click("Opt out all")
        // Opt out all turns the card's button back into Opt in all.
        assertNotNull(findText("Opt in all"))
        click("Save")
        // Saving reports four consents, and only the first one is on.
        assertEquals(listOf(true, false, false, false), responses.single()!!.consents.map { it.status })
    }

    @Test
    fun theStorageInformationListsWhatTheServiceDeclares() {
        ready("sample-settings")
        UsercentricsBanner(activity).showSecondLayer { responses += it }
        // The service card lists cookie use, maximum age in days, refresh and non-cookie storage
        // as bullet lines.
        assertNotNull(findText("Storage information\n• Cookie storage: yes\n• Maximum age: 30 days\n• Refreshed: yes\n• Non-cookie storage: no"))
        click("Storage details")
        // Storage details shows each disclosure with its identifier, its age in seconds and its
        // purposes, followed by the storage information URL.
        assertNotNull(findText("Session id\nMaximum age: 1800 seconds\nPurposes: 1, 8\n\nhttps://analytics.example/storage"))
    }

    @Test
    fun theStorageMapperSkipsUndeclaredCookieFactsAndOffersDetailsOnlyWithDisclosuresOrAUrl() {
        val labels = PredefinedUICookieInformationLabels("Storage", "Details", "What is stored.", "Cookies", "Other storage", "Max age",
            "Refresh", "yes", "no", "day", "days", "seconds", "Purposes", "Domain")
        // Fills only the cookie flag, maximum age, disclosures and URL of the holder and returns
        // the mapped service content.
        fun map(usesCookies: Boolean?, maxAge: Long?, disclosures: ConsentDisclosureObject?, url: String?, short: Boolean = false) =
            GDPRStorageInformationMapper(GDPRStorageInformationHolder(maxAge, null, usesCookies, null, disclosures, url, labels), short)
                .map().content as PredefinedUIStorageInformationServiceContent
        val bare = map(null, null, null, null, short = true)
        // Null cookie use and a null age drop their lines, while non-cookie storage still reads
        // no. Only short mode puts the description first, followed by a blank line.
        assertEquals("What is stored.\n\n• Other storage: no", bare.description)
        assertNull(bare.showMoreButton)
        // 86_400 seconds is exactly one day, so the singular label "day" is used.
        assertEquals("• Cookies: yes\n• Max age: 1 day\n• Other storage: no", map(true, 86_400, null, " ").description)
        // An empty disclosure object and a blank URL give no details button.
        assertNull(map(true, 86_400, ConsentDisclosureObject(), " ").showMoreButton)
        // A plain http URL is offered as https.
        assertEquals("https://example.com/s", map(false, null, null, "http://example.com/s").showMoreButton!!.url)
        val details = map(false, null, ConsentDisclosureObject(listOf(ConsentDisclosure(identifier = "id1", domain = "example.com"))), null)
        // A single disclosure is enough for a details button, and its entry is titled by its
        // identifier.
        assertEquals("id1", details.showMoreButton!!.deviceStorage!!.single().title)
    }
}
