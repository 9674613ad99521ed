package co.gartelor.link.api

/**
 * Value object telling whether the reward hub and offer screens can currently be shown.
 */
data class ScreenAvailability(
    val canShowRewardHub: Boolean = false,
    val canShowOffer: Boolean = false
)
