package co.gartelor.internal

internal data class PollResult(
    val notifications: ArrayList<NotificationDto>,
    val grants: ArrayList<GrantDto>,
    val next: String,
    val skipped: ArrayList<String>,
) {
    /**
     * Shown in logs as MessagesBatch rather than PollResult.
     */
    override fun toString(): String =
        "MessagesBatch(notifications=$notifications, grants=$grants, next=$next, skipped=$skipped)"
}
