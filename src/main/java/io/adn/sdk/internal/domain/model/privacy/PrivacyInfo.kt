package io.adn.sdk.internal.domain.model.privacy

import io.adn.sdk.internal.data.api.local.AdvertisingInfo

/**
 * The user's privacy choices as the consent tools stored them.
 */
internal data class PrivacyInfo(
    val hasUserConsent: Boolean,
    val doNotSell: Boolean,
    val tcfPurposeConsents: String?,
    val gppString: String?,
)

/** Ad tracking authorization in the token's terms. */
internal fun AdvertisingInfo?.authorizationStatus(): String = when (this?.limitAdTrackingEnabled) {
    true -> "denied"
    false -> "authorized"
    null -> "not_determined"
}
