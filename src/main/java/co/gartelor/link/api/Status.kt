package co.gartelor.link.api

/**
 * Represents the current status of player linking.
 */
sealed class Status {
    /**
     * The sdk instance is not initialized yet.
     */
    object NotInitialized : Status() {
        /**
         * The explicit toString gives log output a stable name instead of the default class name
         * and hash.
         */
        override fun toString(): String = "NotInitialized"
    }

    /**
     * Linking is disabled.
     */
    object Disabled : Status() {
        override fun toString(): String = "Disabled"
    }

    /**
     * Player is eligible for the linking flow.
     */
    object Eligible : Status() {
        override fun toString(): String = "Eligible"
    }

    /**
     * The player is currently blocked from using this feature.
     * @property reason The reason why the player is blocked.
     * @property isRetryable Whether the block is temporary and can be resolved.
     */
    data class Blocked(
        val reason: String,
        val isRetryable: Boolean = false
    ) : Status()

    /**
     * The player is linked to another.
     * @property linkedAt Timestamp indicating when the link was established.
     */
    data class Linked(
        val linkedAt: String
    ) : Status()

    /**
     * The feature is not available to the player.
     * @property reason The validated reason code.
     * @property rawReason The original reason string.
     * @property isRetryable Whether the status might change later.
     */
    data class NotAvailable(
        val reason: NotAvailableReason,
        val rawReason: String = reason.value,
        val isRetryable: Boolean = true
    ) : Status()
}
