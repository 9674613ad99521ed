/*
 * Tests of the GPP data written to the app's default shared preferences. One test covers the full
 * SDK path; the others call `GppInitializer` directly with a stub location service that reports a
 * fixed country and region. Assertions always decode sections through a new `Gpp` over the same
 * preferences, so they check what was saved, not in-memory state. The last test encodes and
 * decodes the US sections directly and checks field validation.
 */
package com.usercentrics.sdk.services.gpp

import android.content.Context
import com.usercentrics.gpp.core.errors.GppDecodingError
import com.usercentrics.gpp.core.errors.GppFieldError
import com.usercentrics.gpp.core.sections.UsFlSection
import com.usercentrics.gpp.core.sections.UsNatSection
import com.usercentrics.gpp.core.sections.UsStateSection
import com.usercentrics.gpp.core.sections.UsUtSection
import com.usercentrics.gpp.core.sections.UsVaSection
import com.usercentrics.sdk.ConsentTesting.readyStatus
import com.usercentrics.sdk.ConsentTesting.startServer
import com.usercentrics.sdk.Usercentrics
import com.usercentrics.sdk.UsercentricsOptions
import com.usercentrics.sdk.log.UsercentricsLogger
import com.usercentrics.sdk.models.common.UsercentricsLoggerLevel
import com.usercentrics.sdk.models.settings.UsercentricsConsentType
import com.usercentrics.sdk.v2.location.data.UsercentricsLocation
import com.usercentrics.sdk.v2.location.service.ILocationService
import com.usercentrics.sdk.v2.settings.data.CCPASettings
import com.usercentrics.sdk.v2.settings.data.MspaMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GppTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * This is the default preferences file, which both the SDK and the directly built `Gpp`
     * instances use.
     */
    private val storage = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
    private val optOutOption = CCPASettings(mspaCoveredTransaction = true, mspaMode = MspaMode.OPT_OUT_OPTION)

    /**
     * The location is fixed to the given country and region, and the logger is silenced.
     */
    private fun initializer(gpp: Gpp, country: String, region: String) = GppInitializer(gpp, object : ILocationService {
        override fun getLocation() = UsercentricsLocation(country, region)
    }, UsercentricsLogger(UsercentricsLoggerLevel.NONE))

    /**
     * Fails through `!!` or the cast if nothing is stored or the section is not a US state
     * section.
     */
    private fun stored(id: Int) = Gpp(storage).getGppModel()!!.getSection(id) as UsStateSection

    /**
     * Values come back in the order the names are given.
     */
    private fun UsStateSection.values(vararg names: String) = names.map { getFieldValue(it) }

    @Test
    fun theSdkKeepsTheUsSectionInStepWithLocationAndOptOut() {
        val server = startServer()
        server.setLocation("US", "CA")
        Usercentrics.initialize(context, UsercentricsOptions(settingsId = "sample-settings"))
        readyStatus()
        // In California the SDK stores section 7 as the only applicable section. The stored
        // section string must equal a fresh encoding of the decoded section.
        assertEquals("7", storage.getString("IABGPP_GppSID", null))
        assertTrue(storage.getString("IABGPP_HDR_GppString", null)!!.startsWith("DBABLA~"))
        assertEquals(storage.getString("IABGPP_7_String", null), stored(7).encode())
        assertEquals(listOf(2, 1, 2, 1, 0, 2, 2, 2), stored(7).values("Version", "MspaCoveredTransaction", "MspaServiceProviderMode",
            "MspaOptOutOptionMode", "SensitiveDataProcessingOptOutNotice", "SaleOptOut", "SharingOptOut", "TargetedAdvertisingOptOut"))

        // Saving the CCPA opt-out sets the three opt-out fields of the stored section to 1.
        Usercentrics.getInstance().saveOptOutForCCPA(true, UsercentricsConsentType.EXPLICIT)
        assertEquals(listOf(1, 1, 1), stored(7).values("SaleOptOut", "SharingOptOut", "TargetedAdvertisingOptOut"))

        // From Germany, re-initializing removes the GPP keys that were stored before.
        server.setLocation("DE", "BY")
        Usercentrics.initialize(context, UsercentricsOptions(settingsId = "sample-settings"))
        readyStatus()
        assertNull(storage.getString("IABGPP_GppSID", null))
        assertNull(storage.getString("IABGPP_7_String", null))
        server.stop()
    }

    @Test
    fun aStoredFloridaSectionMovesToTheNationalOneWithItsChoicesAndBack() {
        val florida = Gpp(storage)
        // With GPC active in Florida, the stored sale opt-out reads 1 while targeted advertising
        // reads 2.
        initializer(florida, "US", "FL").initialize(optOutOption, gppEnabled = true, gpcActive = true)
        assertEquals(listOf(1, 2), stored(13).values("SaleOptOut", "TargetedAdvertisingOptOut"))

        // Moving to California should carry the stored Florida choices and the GPC flag over into
        // section 7, leaving it the only applicable section.
        initializer(Gpp(storage), "US", "CA").initialize(optOutOption, gppEnabled = true)
        assertEquals(listOf(7), Gpp(storage).getApplicableSections())
        val national = stored(7)
        assertEquals(listOf(1, 1, 2), national.values("SaleOptOut", "SharingOptOut", "TargetedAdvertisingOptOut"))
        assertTrue(national.getGpc())

        // Back in Florida with service-provider mode, the opt-out fields read 0 and the
        // provider-mode field reads 1.
        initializer(Gpp(storage), "US", "FL").initialize(CCPASettings(true, MspaMode.SERVICE_PROVIDER), gppEnabled = true)
        assertEquals(listOf(0, 0, 1), stored(13).values("SaleOptOut", "TargetedAdvertisingOptOut", "MspaServiceProviderMode"))
    }

    @Test
    fun theOptOutSkipsServiceProvidersAndGpcKeepsTheSaleOptedOut() {
        val gpp = Gpp(storage)
        initializer(gpp, "US", "CA").initialize(optOutOption, gppEnabled = true, gpcActive = true)
        // With GPC active, `handleOptOut(false)` still leaves the sale opt-out at 1.
        initializer(gpp, "US", "CA").handleOptOut(false)
        assertEquals(listOf(1, 2, 2), stored(7).values("SaleOptOut", "SharingOptOut", "TargetedAdvertisingOptOut"))

        // `clear` wipes the previous test step's section before the new mode is set up.
        val provider = Gpp(storage).apply { clear() }
        initializer(provider, "US", "CA").initialize(CCPASettings(true, MspaMode.SERVICE_PROVIDER), gppEnabled = true)
        // In service-provider mode, an opt-out leaves sale and targeted advertising at 0.
        initializer(provider, "US", "CA").handleOptOut(true)
        assertEquals(listOf(0, 0), stored(7).values("SaleOptOut", "TargetedAdvertisingOptOut"))

        // Storage is cleared first, so an absent GppSID shows that a disabled GPP writes nothing.
        initializer(Gpp(storage).apply { clear() }, "US", "CA").initialize(optOutOption, gppEnabled = false)
        assertFalse(storage.contains("IABGPP_GppSID"))
    }

    @Test
    fun eachSectionDecodesWhatItEncodes() {
        val sections = listOf(UsNatSection(), UsFlSection(), UsUtSection(), UsVaSection())
        // Decoders line up with `sections` by index.
        val decoders = listOf(UsNatSection::decode, UsFlSection::decode, UsUtSection::decode, UsVaSection::decode)
        sections.forEachIndexed { index, section ->
            section.coreFieldDefinitions.forEachIndexed { field, definition ->
                val value = (field % 3) + 1
                section.setFieldValue(definition.name, if (definition.size == 1) value else List(definition.size) { (it + field) % 4 })
            }
            // The GPC subsection is present, so the decoded section must report it as well.
            section.setGpc(true, present = true)
            val decoded = decoders[index](section.encode())
            assertEquals(section.coreFieldDefinitions.map { section.getFieldValue(it.name) }, decoded.coreFieldDefinitions.map { decoded.getFieldValue(it.name) })
            assertTrue(decoded.getGpc())
        }
        // The national section's core fields add up to 70 bits.
        assertEquals(70, UsNatSection().coreFieldDefinitions.sumOf { it.bits * it.size })
        // A too-short string and one with a '*' are rejected on decoding. Setting a Florida field
        // that does not exist, a 16-entry list for SensitiveDataProcessing, or the value 4 raises
        // `GppFieldError`.
        assertThrows(GppDecodingError::class.java) { UsFlSection.decode("BVV") }
        assertThrows(GppDecodingError::class.java) { UsFlSection.decode("B*VVVVVVV") }
        assertThrows(GppFieldError::class.java) { UsFlSection().setFieldValue("SharingOptOut", 1) }
        assertThrows(GppFieldError::class.java) { UsFlSection().setFieldValue("SensitiveDataProcessing", List(16) { 0 }) }
        assertThrows(GppFieldError::class.java) { UsFlSection().setFieldValue("SaleOptOut", 4) }
    }
}
