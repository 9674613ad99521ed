/*
 * Serializable ready-status snapshot that the secondary constructor builds from the SDK status,
 * converting each consent and always filling the ruleset.
 */
package com.usercentrics.sdk.unreal.data

import com.usercentrics.sdk.GeolocationRuleset
import com.usercentrics.sdk.UsercentricsReadyStatus
import com.usercentrics.sdk.v2.location.data.UsercentricsLocation
import kotlinx.serialization.Serializable

@Serializable
data class UnrealReadyStatus(
    val shouldCollectConsent: Boolean,
    val consents: List<UnrealServiceConsent>,
    val location: UsercentricsLocation,
    val geolocationRuleset: GeolocationRuleset?
) {
    /**
     * settingsId matters only when the status carries no geolocation ruleset.
     */
    constructor(readyStatus: UsercentricsReadyStatus, settingsId: String) : this(
        shouldCollectConsent = readyStatus.shouldCollectConsent,
        consents = readyStatus.consents.map { UnrealServiceConsent(it) },
        location = readyStatus.location,
        geolocationRuleset = readyStatus.geolocationRuleset?.let {
            // Copies the ruleset field by field; when absent, it falls back to settingsId with
            // banner required set to true.
            GeolocationRuleset(
                it.activeSettingsId,
                it.bannerRequiredAtLocation
            )
        } ?: GeolocationRuleset(settingsId, true)
    )
}
