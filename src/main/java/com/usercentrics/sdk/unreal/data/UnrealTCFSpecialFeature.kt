/*
 * Copies a TCF special feature into a flat serializable record, keeping most fields as they are
 * and storing consent and stack id as strings.
 */
package com.usercentrics.sdk.unreal.data

import com.usercentrics.sdk.services.tcf.interfaces.TCFSpecialFeature
import kotlinx.serialization.Serializable

@Serializable
data class UnrealTCFSpecialFeature(
    val purposeDescription: String,
    val illustrations: List<String>,
    val id: Int,
    val name: String,
    val isPartOfASelectedStack: Boolean,
    val showConsentToggle: Boolean,
    val _consent: String,
    val _stackId: String
) {

    /**
     * Maps each field one to one; consent and stackId go through toString, so the record holds
     * their text form rather than their original types.
     */
    constructor(specialFeature: TCFSpecialFeature) : this(
        purposeDescription = specialFeature.purposeDescription,
        illustrations = specialFeature.illustrations,
        id = specialFeature.id,
        name = specialFeature.name,
        isPartOfASelectedStack = specialFeature.isPartOfASelectedStack,
        showConsentToggle = specialFeature.showConsentToggle,
        _consent = specialFeature.consent.toString(),
        _stackId = specialFeature.stackId.toString()
    )
}
