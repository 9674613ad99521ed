@file:JvmName("StatusKt")

package co.gartelor.link.api

/**
 * Compares two status objects for equivalence.
 * Two NotAvailable statuses whose reasons are both UNKNOWN are equivalent when their retryable
 * flags match, ignoring the raw reason string; otherwise plain equality applies.
 */
fun Status.isEquivalentTo(other: Status): Boolean {
    // Two UNKNOWN reasons whose raw strings differ, such as "foo" and "bar", still count as
    // equivalent.
    return if (this is Status.NotAvailable && other is Status.NotAvailable &&
        this.reason == NotAvailableReason.UNKNOWN && other.reason == NotAvailableReason.UNKNOWN) {
        this.isRetryable == other.isRetryable
    } else {
        // Plain data-class equality, which includes rawReason for any reason that is not UNKNOWN.
        this == other
    }
}
