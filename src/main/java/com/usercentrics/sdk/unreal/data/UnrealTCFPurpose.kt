/*
 * Copies a TCF purpose into a flat serializable data class, keeping most fields as they are but
 * storing consent, legitimate-interest consent and stack id as their string forms.
 */
package com.usercentrics.sdk.unreal.data

import com.usercentrics.sdk.services.tcf.interfaces.TCFPurpose
import kotlinx.serialization.Serializable

/**
 * The generated serializer covers only these primary-constructor properties, so any field added
 * here is also written out.
 */
@Serializable
data class UnrealTCFPurpose(
    val purposeDescription: String,
    val illustrations: List<String> ,
    val id: Int,
    val name: String,
    val isPartOfASelectedStack: Boolean,
    val showConsentToggle: Boolean,
    val showLegitimateInterestToggle: Boolean,
    val _consent: String,
    val _legitimateInterestConsent: String,
    val _stackId: String
) {
    /**
     * The three underscore fields hold toString() results, so readers must parse them back.
     */
    constructor(purpose: TCFPurpose) : this (
        purposeDescription = purpose.purposeDescription,
        illustrations = purpose.illustrations,
        id = purpose.id,
        name = purpose.name,
        isPartOfASelectedStack = purpose.isPartOfASelectedStack,
        showConsentToggle = purpose.showConsentToggle,
        showLegitimateInterestToggle = purpose.showLegitimateInterestToggle,
        _consent = purpose.consent.toString(),
        _legitimateInterestConsent = purpose.legitimateInterestConsent.toString(),
        _stackId = purpose.stackId.toString()
    )
}
