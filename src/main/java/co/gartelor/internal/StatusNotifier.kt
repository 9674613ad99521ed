/*
 * Captures one Status and passes it to GartelorLink.onStatusChanged on every invocation.
 */
package co.gartelor.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.Status

internal class StatusNotifier internal constructor(val status: Status) : () -> Unit {
    override fun invoke() =
        GartelorLink.onStatusChanged(status)
}
