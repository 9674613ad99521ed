/*
 * Bundles a list of rewards under one grant id and a timestamp string.
 */
package co.gartelor.link.api

data class InGameRewardGrant(
    val id: String,
    val timestamp: String,
    val rewards: List<InGameReward>
)
