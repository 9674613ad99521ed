/*
 * Robolectric tests of the predefined banner against the stub server. Each test initializes the
 * SDK with a real activity and waits for readiness. It then shows a layer, drives it with the back
 * and click helpers and checks what the callback added to `responses`. The server starts before
 * each test and stops after it.
 */
package com.usercentrics.sdk

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.TextView
import com.galrinia.cms2017.MainActivity
import com.usercentrics.sdk.ConsentTesting.back
import com.usercentrics.sdk.ConsentTesting.banner
import com.usercentrics.sdk.ConsentTesting.click
import com.usercentrics.sdk.ConsentTesting.findText
import com.usercentrics.sdk.ConsentTesting.readyStatus
import com.usercentrics.sdk.ConsentTesting.startServer
import com.usercentrics.sdk.ui.PredefinedUIInteraction
import com.usercentrics.server.UsercentricsServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UsercentricsBannerTest {
    private lateinit var server: UsercentricsServer
    /**
     * JUnit creates a new instance for each test, so every test gets a freshly created, started
     * and resumed activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * A null entry records a banner that closed without a decision.
     */
    private val responses = ArrayList<UsercentricsConsentUserResponse?>()

    @Before
    fun start() {
        server = startServer()
    }

    @After
    fun stop() = server.stop()

    /**
     * Blocking on `readyStatus` means the settings are loaded before a banner is shown.
     */
    private fun ready(options: UsercentricsOptions = UsercentricsOptions(settingsId = "sample-settings")) {
        Usercentrics.initialize(activity, options)
        readyStatus()
    }

    @Test
    fun backClosesTheBannerWithoutADecisionUnlessTheSettingsDisableIt() {
        ready()
        // A back press on the second layer should close it and report exactly one null.
        UsercentricsBanner(activity).showSecondLayer { responses += it }
        back()
        assertNull(banner)
        assertEquals(listOf(null), responses)

        // With `disableSystemBackButton` set, the back press is ignored. The banner stays open
        // until a choice is made through "More" and then "Deny all".
        UsercentricsBanner(activity, BannerSettings(GeneralStyleSettings(disableSystemBackButton = true))).showFirstLayer { responses += it }
        back()
        assertNotNull(banner)
        click("More")
        click("Deny all")
        val response = responses.last()!!
        assertEquals(PredefinedUIInteraction.DENY_ALL, response.userInteraction)
        assertEquals(Usercentrics.getInstance().getControllerId(), response.controllerId)
    }

    @Test
    fun theSecondLayerStartsFromTheGivenDecisions() {
        ready()
        // Only crash-reports is preset to granted. Saving sends the second layer's state as a
        // granular choice, and two of the four resulting consents are expected to be granted.
        val state = UsercentricsSecondLayerState(listOf(UsercentricsServiceDecision("crash-reports", mapOf("consent" to true))), null, null)
        UsercentricsBanner(activity).showSecondLayer(state) { responses += it }
        click("Save")
        val response = responses.single()!!
        assertEquals(PredefinedUIInteraction.GRANULAR, response.userInteraction)
        assertEquals(listOf(true, false, true, false), response.consents.map { it.status })
    }

    /**
     * `scaledDensity` is deprecated in newer Android APIs.
     */
    @Suppress("DEPRECATION")
    @Test
    fun theInitCustomizationOverridesTheSettingsLookAndABadColorKeepsIt() {
        // "not a color" cannot be parsed. The deny-all button should therefore keep the look from
        // the settings, which the test checks against the "More" button.
        ready(UsercentricsOptions(settingsId = "sample-settings", bannerInitCustomization = BannerInitCustomization(
            titleFontSize = 30, acceptAllButtonBackground = "#00FF00", denyAllButtonBackground = "not a color"
        )))
        UsercentricsBanner(activity).showFirstLayer { responses += it }
        // Reads the solid fill color of a button's GradientDrawable background.
        fun background(text: String) = (findText(text)!!.background as GradientDrawable).color!!.defaultColor
        assertEquals(Color.GREEN, background("Accept all"))
        assertEquals(background("More"), background("Deny all"))
        val title = findText("Privacy settings") as TextView
        // The font size is given in sp, so the expected pixel size is 30 times `scaledDensity`,
        // within 0.01.
        assertEquals(30 * activity.resources.displayMetrics.scaledDensity, title.textSize, 0.01f)
    }
}
