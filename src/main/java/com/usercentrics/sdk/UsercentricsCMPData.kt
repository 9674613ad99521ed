package com.usercentrics.sdk

import com.usercentrics.sdk.v2.location.data.UsercentricsLocation
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import kotlinx.serialization.Serializable

/**
 * The loaded settings and the user's location.
 */
data class UsercentricsCMPData(
    val settings: UsercentricsSettings,
    val userLocation: UsercentricsLocation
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
