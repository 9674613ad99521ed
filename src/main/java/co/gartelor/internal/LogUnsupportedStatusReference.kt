/*
 * Logs a warning through the link manager's logger that an unknown availability status is treated
 * as NotAvailable.
 */
package co.gartelor.internal

import co.gartelor.link.api.warning

internal class LogUnsupportedStatusReference(
    private val linkManager: LinkManager,
) : () -> Unit {
    override fun invoke() {
        linkManager.logger.warning(
            "GartelorLink.Linking",
            "Unknown link availability status received; treating as NotAvailable",
        )
    }
}
