package com.usercentrics.sdk.services.tcf.interfaces

import com.usercentrics.tcf.core.model.RestrictionType
import com.usercentrics.tcf.core.model.gvl.DataRetention
import com.usercentrics.tcf.core.model.gvl.VendorUrl
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * The TCF purposes, features and vendors of the settings with the user's choices, and the TC
 * string that encodes them.
 */
data class TCFData(
    val features: List<TCFFeature>,
    val purposes: List<TCFPurpose>,
    val specialFeatures: List<TCFSpecialFeature>,
    val specialPurposes: List<TCFSpecialPurpose>,
    val stacks: List<TCFStack>,
    val vendors: List<TCFVendor>,
    val tcString: String
)

/**
 * consent and legitimateInterestConsent are null until the user decided.
 */
data class TCFPurpose(
    val purposeDescription: String,
    val illustrations: List<String>,
    val id: Int,
    val name: String,
    val isPartOfASelectedStack: Boolean,
    val showConsentToggle: Boolean,
    val showLegitimateInterestToggle: Boolean,
    val consent: Boolean?,
    val legitimateInterestConsent: Boolean?,
    val stackId: Int?
)

data class TCFSpecialFeature(
    val purposeDescription: String,
    val illustrations: List<String>,
    val id: Int,
    val name: String,
    val isPartOfASelectedStack: Boolean,
    val showConsentToggle: Boolean,
    val consent: Boolean?,
    val stackId: Int?
)

@Serializable
data class TCFFeature(
    val purposeDescription: String,
    val illustrations: List<String>,
    val id: Int,
    val name: String
)

@Serializable
data class TCFSpecialPurpose(
    val purposeDescription: String,
    val illustrations: List<String>,
    val id: Int,
    val name: String
)

@Serializable
data class TCFStack(
    val description: String,
    val id: Int,
    val name: String,
    val purposeIds: List<Int>,
    val specialFeatureIds: List<Int>
)

/**
 * consent is null until the user decided on the vendors.
 */
data class TCFVendor(
    val features: List<IdAndName>,
    val flexiblePurposes: List<IdAndName>,
    val id: Int,
    val legitimateInterestPurposes: List<IdAndName>,
    val name: String,
    val policyUrl: String,
    val purposes: List<IdAndName>,
    val restrictions: List<TCFVendorRestriction>,
    val specialFeatures: List<IdAndName>,
    val specialPurposes: List<IdAndName>,
    val showConsentToggle: Boolean,
    val showLegitimateInterestToggle: Boolean,
    val usesNonCookieAccess: Boolean,
    val deviceStorageDisclosureUrl: String?,
    val usesCookies: Boolean,
    val cookieRefresh: Boolean?,
    val dataSharedOutsideEU: Boolean?,
    val dataRetention: DataRetention?,
    val dataCategories: List<IdAndName>,
    val vendorUrls: List<VendorUrl>,
    val consent: Boolean?,
    val legitimateInterestConsent: Boolean?,
    val cookieMaxAgeSeconds: Long?
)

@Serializable
data class TCFVendorRestriction(
    val purposeId: Int,
    @Contextual
    val restrictionType: RestrictionType
)

/**
 * The user's TCF choices as the engine sends them; an item left out keeps its state.
 */
@Serializable
data class TCFUserDecisions(
    val purposes: List<TCFUserDecisionOnItem> = emptyList(),
    val specialFeatures: List<TCFUserDecisionOnItem> = emptyList(),
    val vendors: List<TCFUserDecisionOnItem> = emptyList(),
    val adTechProviders: List<TCFUserDecisionOnItem> = emptyList()
)

@Serializable
data class TCFUserDecisionOnItem(
    val id: Int,
    val consent: Boolean? = null,
    val legitimateInterestConsent: Boolean? = null
)
