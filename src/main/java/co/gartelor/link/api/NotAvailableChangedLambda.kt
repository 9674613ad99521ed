package co.gartelor.link.api

/** Passes the given not available status to the registered not available callback. */
class NotAvailableChangedLambda(
    val available: Status.NotAvailable
) : () -> Unit {
    /**
     * Forwards the status unchanged; the reason is not inspected here.
     */
    override fun invoke() {
        GartelorLink.onNotAvailableRawReasonChanged(available)
    }
}
