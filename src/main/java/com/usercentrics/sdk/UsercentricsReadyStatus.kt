package com.usercentrics.sdk

import com.usercentrics.sdk.v2.location.data.UsercentricsLocation
import kotlinx.serialization.Serializable

/**
 * The state isReady reports: shouldCollectConsent is true when the banner is required at the
 * location and no decision is stored for the current settings version.
 */
data class UsercentricsReadyStatus(
    val shouldCollectConsent: Boolean,
    val consents: List<UsercentricsServiceConsent>,
    val location: UsercentricsLocation,
    val geolocationRuleset: GeolocationRuleset?
)

/**
 * A rule of a rule set: the settings used at a location and whether the banner must be shown there.
 */
@Serializable
data class GeolocationRuleset(
    val activeSettingsId: String,
    val bannerRequiredAtLocation: Boolean
)
