/*
 * Serializable reward-grant payload: an id, a timestamp and the list of granted rewards.
 */
package co.gartelor.bridge.internal

import kotlinx.serialization.Serializable

@Serializable
internal data class BridgeInGameRewardGrantResponse(
    val id: String,
    val timestamp: String,
    val rewards: List<BridgeInGameRewardResponse>
)
