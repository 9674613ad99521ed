/*
 * Holds the consent-or-pay configuration read through kotlinx.serialization, with flags, string
 * maps, reject-button text and colours, and optional first- and second-layer settings.
 */
package com.usercentrics.sdk.v2.settings.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding tolerates absent keys; enableConsentOrPay then stays
 * false while vendor toggles and the TCF signal for rejected users stay true.
 */
@Serializable
data class ConsentOrPaySettings(
    val enableConsentOrPay: Boolean = false,
    val showTogglesForVendors: Boolean = true,
    val publisherRestrictions: Map<String, String> = emptyMap(),
    val specialFeatures: Map<String, String> = emptyMap(),
    val includeTcfSignalForRejectedUsers: Boolean = true,
    val loginLink: String? = null,
    val rejectLink: String? = null,
    val rejectButtonText: String? = null,
    val rejectButtonBgColor: String? = null,
    val rejectButtonTextColor: String? = null,
    val firstLayer: ConsentOrPayFirstLayerSettings? = null,
    val secondLayer: ConsentOrPaySecondLayerSettings? = null
)
