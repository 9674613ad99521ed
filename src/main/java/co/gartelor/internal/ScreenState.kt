package co.gartelor.internal

import co.gartelor.link.api.ScreenAvailability
import co.gartelor.link.api.Status

/**
 * The engine's view of the link state: the status and the URLs of the screens it allows.
 */
internal data class ScreenState(
    val status: Status,
    val linkingUrl: String? = null,
    val rewardHubUrl: String? = null,
    val offerUrl: String? = null,
) {
    /** The reward hub and offer screens can be shown only while linked and given their URL. */
    fun toAvailability() = ScreenAvailability(
        canShowRewardHub = status is Status.Linked && rewardHubUrl != null,
        canShowOffer = status is Status.Linked && offerUrl != null,
    )
}
