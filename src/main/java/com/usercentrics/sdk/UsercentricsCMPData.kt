package com.usercentrics.sdk

import com.usercentrics.sdk.models.common.UsercentricsVariant
import com.usercentrics.sdk.v2.location.data.UsercentricsLocation
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import kotlinx.serialization.Serializable

/**
 * The loaded settings, the user's location and the variant in force there.
 */
data class UsercentricsCMPData(
    val settings: UsercentricsSettings,
    val userLocation: UsercentricsLocation,
    val activeVariant: UsercentricsVariant
)

/**
 * Google's Additional Consent Mode: acString is "1~" and the ids of the consented providers,
 * joined by ".".
 */
data class AdditionalConsentModeData(
    val acString: String,
    val adTechProviders: List<AdTechProvider>
)

@Serializable
data class AdTechProvider(
    val id: Int,
    val name: String,
    val consent: Boolean
)

/**
 * The IAB US Privacy data: uspString is version, notice, opt-out and LSPA coverage, e.g. "1YNN"
 * ("-" for a value not known).
 */
data class CCPAData(
    val version: Int,
    val noticeGiven: Boolean?,
    val optedOut: Boolean?,
    val lspact: Boolean?
) {
    val uspString: String get() = "$version" + listOf(noticeGiven, optedOut, lspact).joinToString("") { yesNo(it) }

    private fun yesNo(value: Boolean?) = when (value) {
        true -> "Y"
        false -> "N"
        null -> "-"
    }
}

enum class UsercentricsAnalyticsEventType {
    CMP_SHOWN,
    ACCEPT_ALL_FIRST_LAYER,
    DENY_ALL_FIRST_LAYER,
    SAVE_FIRST_LAYER,
    MORE_INFORMATION_FIRST_LAYER,
    ACCEPT_ALL_SECOND_LAYER,
    DENY_ALL_SECOND_LAYER,
    SAVE_SECOND_LAYER
}
