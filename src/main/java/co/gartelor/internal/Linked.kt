/*
 * Serializable link message carrying the link time and offer; the flags and both URLs have
 * defaults.
 */
package co.gartelor.internal

import kotlinx.serialization.Serializable

@Serializable
internal data class Linked(
    val linkedAt: String,
    val featureFlags: FeatureFlags = FeatureFlags(),
    val offer: Offer,
    val rewardHubUrl: String? = null,
    val offerUrl: String? = null
) : BaseMessage()
