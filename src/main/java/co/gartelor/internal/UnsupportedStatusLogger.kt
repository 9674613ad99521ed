package co.gartelor.internal

import co.gartelor.link.api.warning

/**
 * Logs a warning whenever the server reports a status the client doesn't recognize.
 */
internal class UnsupportedStatusLogger(private val manager: LinkManager) : () -> Unit {
    /**
     * Only logs. The caller is the one that treats an unknown status as NotAvailable.
     */
    override fun invoke() {
        warning(
            manager.logger,
            "GartelorLink.Linking",
            "Unknown link availability status received; treating as NotAvailable",
        )
    }
}
