/*
 * Turns a polling response body into a PollResult: the JSON envelope is decoded, each message is
 * classified, and notifications, reward grants and skip reasons are gathered in message order
 * alongside the envelope's next value.
 */
package co.gartelor.internal

import co.gartelor.link.api.InGameRewardGrant
import co.gartelor.link.api.LinkNotification

internal object NotificationParser : (String) -> PollResult {
    override fun invoke(responseBody: String): PollResult {
        // Decoding errors are not caught here, so a malformed body throws to the caller.
        val envelope = HttpClient.json.decodeFromString<MessagesEnvelope>(responseBody)
        val notifications = mutableListOf<LinkNotification>()
        val rewardGrants = mutableListOf<InGameRewardGrant>()
        val rejected = mutableListOf<BaseResult>()
        for (element in envelope.messages) {
            when (val result = element.toParseResult()) {
                is NotificationEvent -> notifications += result.value
                is GrantReward -> rewardGrants += result.value
                is SkippedNotification -> rejected += result.reason
            }
        }
        return PollResult(notifications, rewardGrants, envelope.next, rejected)
    }
}
