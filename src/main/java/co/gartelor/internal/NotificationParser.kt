package co.gartelor.internal

import co.gartelor.link.api.InGameRewardGrant
import co.gartelor.link.api.LinkNotification

internal object NotificationParser : (String) -> ParsedPayload {
    override fun invoke(responseBody: String): ParsedPayload {
        // Malformed JSON throws from here, and no partial payload is returned.
        val envelope = HttpClient2.json.decodeFromString<MessagesEnvelope>(responseBody)
        val notifications = mutableListOf<LinkNotification>()
        val rewardGrants = mutableListOf<InGameRewardGrant>()
        val rejected = mutableListOf<ParseFailure>()
        // Entries are sorted by type into three lists in their original order; a rejected entry
        // does not abort the parse.
        for (element in envelope.messages) {
            when (val result = element.toParseResult()) {
                is NotificationEvent -> notifications += result.notification
                is GrantReward -> rewardGrants += result.grant
                is Rejected2 -> rejected += result.reason
            }
        }
        return ParsedPayload(notifications, rewardGrants, envelope.next, rejected)
    }
}
