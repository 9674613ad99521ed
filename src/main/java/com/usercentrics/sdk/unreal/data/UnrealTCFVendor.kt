/*
 * Copies a TCF vendor into a data class that kotlinx.serialization can serialize. The secondary
 * constructor is the mapping step: lists, ids, URLs and toggle flags pass through unchanged,
 * nullable flags fall back to false, and three fields are turned into strings.
 */
package com.usercentrics.sdk.unreal.data

import com.usercentrics.sdk.services.tcf.interfaces.IdAndName
import com.usercentrics.sdk.services.tcf.interfaces.TCFVendor
import com.usercentrics.sdk.services.tcf.interfaces.TCFVendorRestriction
import com.usercentrics.tcf.core.model.gvl.VendorUrl
import kotlinx.serialization.Serializable

/**
 * When decoding, only deviceStorageDisclosureUrl, usesCookies, dataSharedOutsideEU and
 * dataRetention may be missing, and they take their defaults; every other property must be
 * present.
 */
@Serializable
data class UnrealTCFVendor(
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
    val deviceStorageDisclosureUrl: String? = null,
    val usesCookies: Boolean = false,
    val cookieRefresh: Boolean,
    val dataSharedOutsideEU: Boolean = false,
    val dataRetention: UnrealDataRetention? = null,
    val dataCategories: List<IdAndName>,
    val vendorUrls: List<VendorUrl>,
    val _consent: String,
    val _legitimateInterestConsent: String,
    val _cookieMaxAgeSeconds: String
) {

    /**
     * A null cookieRefresh or dataSharedOutsideEU becomes false, and dataRetention is wrapped only
     * when present. Consent, legitimate-interest consent and cookie max age are stored through
     * toString, so a null value would become the text "null" rather than a JSON null.
     */
    constructor(vendor: TCFVendor) : this(
        features = vendor.features,
        flexiblePurposes = vendor.flexiblePurposes,
        id = vendor.id,
        legitimateInterestPurposes = vendor.legitimateInterestPurposes,
        name = vendor.name,
        policyUrl = vendor.policyUrl,
        purposes = vendor.purposes,
        restrictions = vendor.restrictions,
        specialFeatures = vendor.specialFeatures,
        specialPurposes = vendor.specialPurposes,
        showConsentToggle = vendor.showConsentToggle,
        showLegitimateInterestToggle = vendor.showLegitimateInterestToggle,
        usesNonCookieAccess = vendor.usesNonCookieAccess,
        deviceStorageDisclosureUrl = vendor.deviceStorageDisclosureUrl,
        usesCookies = vendor.usesCookies,
        cookieRefresh = vendor.cookieRefresh ?: false,
        dataSharedOutsideEU = vendor.dataSharedOutsideEU ?: false,
        dataRetention = vendor.dataRetention?.let { UnrealDataRetention(it) },
        dataCategories = vendor.dataCategories,
        vendorUrls = vendor.vendorUrls,
        _consent = vendor.consent.toString(),
        _legitimateInterestConsent = vendor.legitimateInterestConsent.toString(),
        _cookieMaxAgeSeconds = vendor.cookieMaxAgeSeconds.toString()
    )

}
