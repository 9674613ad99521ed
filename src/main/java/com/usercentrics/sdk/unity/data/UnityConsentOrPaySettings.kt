/*
 * Flattens consent-or-pay settings, plus optional TCF2 consent-or-pay restrictions, into one
 * serializable snapshot for the Unity side.
 */
package com.usercentrics.sdk.unity.data

import com.usercentrics.sdk.v2.settings.data.ConsentOrPayRestriction
import com.usercentrics.sdk.v2.settings.data.ConsentOrPaySettings
import com.usercentrics.sdk.v2.settings.data.TCF2Settings
import kotlinx.serialization.Serializable

/**
 * The two restriction lists default to null, so the primary constructor can be called without
 * them.
 */
@Serializable
data class UnityConsentOrPaySettings(
    val enableConsentOrPay: Boolean,
    val showTogglesForVendors: Boolean,
    val publisherRestrictions: List<String>,
    val specialFeatures: List<String>,
    val changedPurposesConsentOrPay: List<ConsentOrPayRestriction>? = null,
    val specialFeaturesConsentOrPay: List<ConsentOrPayRestriction>? = null,
) {
    /**
     * Keeps only the keys of publisherRestrictions and specialFeatures and drops their values; if
     * tcf2Settings is null, or its changedPurposes is null, the matching restriction list stays
     * null.
     */
    constructor(
        settings: ConsentOrPaySettings,
        tcf2Settings: TCF2Settings? = null,
    ) : this(
        enableConsentOrPay = settings.enableConsentOrPay,
        showTogglesForVendors = settings.showTogglesForVendors,
        publisherRestrictions = settings.publisherRestrictions.keys.toList(),
        specialFeatures = settings.specialFeatures.keys.toList(),
        changedPurposesConsentOrPay = tcf2Settings?.changedPurposes?.consentOrPay,
        specialFeaturesConsentOrPay = tcf2Settings?.specialFeaturesConsentOrPay,
    )
}
