/*
 * Maps wire strings to not-available reasons; fromString returns null on any non-exact match.
 */
package co.gartelor.link.api

enum class NotAvailableReason(val value: String) {
    HOLDOUT("holdout"),
    UNKNOWN("unknown");

    companion object {
        fun fromString(value: String): NotAvailableReason? {
            return entries.find { it.value == value }
        }
    }
}
