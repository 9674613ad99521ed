/*
 * Serializable status with two required show flags; only reason defaults to null.
 */
package co.gartelor.bridge.internal

import kotlinx.serialization.Serializable

@Serializable
data class BridgeStatusResponse(
    val status: String,
    val reason: String? = null,
    val canShowRewardHub: Boolean,
    val canShowOffer: Boolean,
)
