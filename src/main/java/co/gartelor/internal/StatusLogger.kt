/*
 * When invoked with a status, writes an info log line showing it under the GartelorLink.Lifecycle
 * tag.
 */
package co.gartelor.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.Status
import co.gartelor.link.api.info

internal object StatusLogger : (Status) -> Unit {
    override fun invoke(status: Status) {
        GartelorLink.logger.info(
            "GartelorLink.Lifecycle",
            "Status changed: $status",
        )
    }
}
