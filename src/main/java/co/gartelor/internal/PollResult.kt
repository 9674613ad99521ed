/*
 * Bundles notifications, reward grants, a nullable token and a list of dropped BaseResult values;
 * toString prints them under the label MessagesBatch.
 */
package co.gartelor.internal

import co.gartelor.link.api.InGameRewardGrant
import co.gartelor.link.api.LinkNotification

internal data class PollResult(
    val notifications: List<LinkNotification>,
    val rewardGrants: List<InGameRewardGrant>,
    val token: String?,
    val dropped: List<BaseResult>,
) {
    override fun toString(): String =
        "MessagesBatch(notifications=$notifications, grants=$rewardGrants, next=$token, skipped=$dropped)"
}
