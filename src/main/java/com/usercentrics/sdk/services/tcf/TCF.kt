/*
 * Derives TCF state from the settings' vendor list. all makes blanket accept or deny decisions,
 * data turns settings plus decisions into the TCFData the banner shows, and tcString encodes
 * decisions as a core segment. All three read the same optional settings: without them all gives
 * empty decisions, data uses a default TCF2Settings and tcString returns an empty string. An id
 * absent from a decision map reads as null in data and as a 0 bit in the string.
 */
package com.usercentrics.sdk.services.tcf

import com.usercentrics.gpp.core.BitString
import com.usercentrics.sdk.services.tcf.interfaces.IdAndName
import com.usercentrics.sdk.services.tcf.interfaces.TCFData
import com.usercentrics.sdk.services.tcf.interfaces.TCFFeature
import com.usercentrics.sdk.services.tcf.interfaces.TCFPurpose
import com.usercentrics.sdk.services.tcf.interfaces.TCFSpecialFeature
import com.usercentrics.sdk.services.tcf.interfaces.TCFSpecialPurpose
import com.usercentrics.sdk.services.tcf.interfaces.TCFVendor
import com.usercentrics.sdk.v2.settings.data.TCF2Declaration
import com.usercentrics.sdk.v2.settings.data.TCF2Settings
import kotlinx.serialization.Serializable

/**
 * The user's TCF choices by id; an id that is missing has no decision yet.
 */
@Serializable
internal data class TCFDecisions(
    val purposes: Map<Int, Boolean> = emptyMap(),
    val purposesLegitimateInterest: Map<Int, Boolean> = emptyMap(),
    val specialFeatures: Map<Int, Boolean> = emptyMap(),
    val vendors: Map<Int, Boolean> = emptyMap(),
    val vendorsLegitimateInterest: Map<Int, Boolean> = emptyMap()
)

/**
 * The TCF part of the SDK over the settings' TCF vendor list.
 */
internal class TCF(private val settings: TCF2Settings?) : TCFUseCase {
    /**
     * True only when settings exist and enableConsentOrPay is true; a null at any step gives
     * false.
     */
    override fun isConsentOrPayEnabled(): Boolean = settings?.consentOrPay?.enableConsentOrPay == true

    /**
     * Every purpose, special feature and vendor set to consent; legitimate interest stays on
     * unless purposeLegitimateInterest says otherwise for a purpose.
     */
    fun all(consent: Boolean, purposeLegitimateInterest: Map<Int, Boolean>? = null): TCFDecisions {
        val settings = settings ?: return TCFDecisions()
        // Vendor legitimate interest is set to true whatever consent is; a purpose's follows the
        // given map, defaulting to true for each missing id.
        return TCFDecisions(
            purposes = settings.purposes.associate { it.id to consent },
            purposesLegitimateInterest = settings.purposes.associate { it.id to (purposeLegitimateInterest?.get(it.id) ?: true) },
            specialFeatures = settings.specialFeatures.associate { it.id to consent },
            vendors = settings.vendors.associate { it.id to consent },
            vendorsLegitimateInterest = settings.vendors.associate { it.id to true }
        )
    }

    fun data(decisions: TCFDecisions?, tcString: String): TCFData {
        // Falls back to a default TCF2Settings instead of failing, so a TCFData carrying the given
        // tcString is still returned.
        val settings = settings ?: TCF2Settings()
        // Resolves ids to names from the declared list; an id missing there keeps its place with
        // an empty name.
        fun names(ids: List<Int>, declared: List<TCF2Declaration>) =
            ids.map { id -> IdAndName(id, declared.firstOrNull { it.id == id }?.name.orEmpty()) }
        return TCFData(
            features = settings.features.map { TCFFeature(it.description, it.illustrations, it.id, it.name) },
            purposes = settings.purposes.map {
                // The legitimate interest toggle shows only when some vendor lists this purpose in
                // legIntPurposes; stacks are never built, so no purpose is in one.
                TCFPurpose(
                    purposeDescription = it.description,
                    illustrations = it.illustrations,
                    id = it.id,
                    name = it.name,
                    isPartOfASelectedStack = false,
                    showConsentToggle = true,
                    showLegitimateInterestToggle = settings.vendors.any { vendor -> it.id in vendor.legIntPurposes },
                    consent = decisions?.purposes?.get(it.id),
                    legitimateInterestConsent = decisions?.purposesLegitimateInterest?.get(it.id),
                    stackId = null
                )
            },
            specialFeatures = settings.specialFeatures.map {
                TCFSpecialFeature(it.description, it.illustrations, it.id, it.name, false, true, decisions?.specialFeatures?.get(it.id), null)
            },
            specialPurposes = settings.specialPurposes.map { TCFSpecialPurpose(it.description, it.illustrations, it.id, it.name) },
            stacks = emptyList(),
            vendors = settings.vendors.map {
                // The consent toggle shows only when the vendor declares purposes, the legitimate
                // interest toggle only with legIntPurposes; fields the settings don't carry stay
                // null or empty.
                TCFVendor(
                    features = names(it.features, settings.features),
                    flexiblePurposes = emptyList(),
                    id = it.id,
                    legitimateInterestPurposes = names(it.legIntPurposes, settings.purposes),
                    name = it.name,
                    policyUrl = it.policyUrl,
                    purposes = names(it.purposes, settings.purposes),
                    restrictions = emptyList(),
                    specialFeatures = names(it.specialFeatures, settings.specialFeatures),
                    specialPurposes = names(it.specialPurposes, settings.specialPurposes),
                    showConsentToggle = it.purposes.isNotEmpty(),
                    showLegitimateInterestToggle = it.legIntPurposes.isNotEmpty(),
                    usesNonCookieAccess = it.usesNonCookieAccess,
                    deviceStorageDisclosureUrl = null,
                    usesCookies = it.usesCookies,
                    cookieRefresh = null,
                    dataSharedOutsideEU = null,
                    dataRetention = null,
                    dataCategories = emptyList(),
                    vendorUrls = emptyList(),
                    consent = decisions?.vendors?.get(it.id),
                    legitimateInterestConsent = decisions?.vendorsLegitimateInterest?.get(it.id),
                    cookieMaxAgeSeconds = it.cookieMaxAgeSeconds
                )
            },
            tcString = tcString
        )
    }

    /**
     * The TC string's core segment (TCF 2.2): dates in deciseconds, the consent language as two
     * letters, purposes and special features as bit fields, and the vendors' consents and
     * legitimate interests as bit fields up to the highest vendor id. Empty without TCF settings.
     */
    fun tcString(decisions: TCFDecisions?, cmpId: Int, language: String, updatedMillis: Long): String {
        val settings = settings ?: return ""
        // One bit per id from 1 to count, 1 only for an explicit true, so false and missing both
        // give 0; count 3 with {2: true} gives "010".
        fun bits(count: Int, chosen: Map<Int, Boolean>?) = (1..count).joinToString("") { if (chosen?.get(it) == true) "1" else "0" }
        fun vendorSection(chosen: Map<Int, Boolean>?): String {
            // The field's length follows the highest vendor id, not the vendor count: vendors 2
            // and 5 give maxId 5 and five bits, and no vendors gives maxId 0 and no bits.
            val maxId = settings.vendors.maxOfOrNull { it.id } ?: 0
            return BitString.int(maxId, 16) + "0" + bits(maxId, chosen)
        }
        // The same value fills both 36-bit date fields below; 1,234,567 ms becomes 12,345
        // deciseconds.
        val deciseconds = updatedMillis / 100
        // Each letter becomes its 6-bit offset from A, so "de" gives 3 and 4; a one-letter code is
        // padded with A, and other characters are clamped to 0..25.
        val letters = language.uppercase().padEnd(2, 'A').take(2).map { BitString.int((it - 'A').coerceIn(0, 25), 6) }.joinToString("")
        // The order is fixed: version 2, the two dates, cmpId, language and vendor list version
        // come first, then policy version, then special features (12 bits), purpose consents and
        // legitimate interests (24 each), both vendor sections and a closing 12-bit zero.
        val core = BitString.int(2, 6) + BitString.long(deciseconds, 36) + BitString.long(deciseconds, 36) +
            BitString.int(cmpId, 12) + BitString.int(1, 12) + BitString.int(1, 6) + letters +
            BitString.int(settings.vendorListVersion, 12) + BitString.int(TCF_POLICY_VERSION, 6) + "1" + "0" +
            bits(12, decisions?.specialFeatures) + bits(24, decisions?.purposes) + bits(24, decisions?.purposesLegitimateInterest) +
            "0" + BitString.int(0, 12) + vendorSection(decisions?.vendors) + vendorSection(decisions?.vendorsLegitimateInterest) +
            BitString.int(0, 12)
        return BitString.encode(core)
    }

    private companion object {
        /**
         * Written into the core segment's 6-bit policy version field.
         */
        const val TCF_POLICY_VERSION = 4
    }
}
