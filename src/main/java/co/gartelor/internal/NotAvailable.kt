/*
 * Serializable message carrying a reason string, which defaults to the UNKNOWN value when absent.
 */
package co.gartelor.internal

import co.gartelor.link.api.NotAvailableReason
import kotlinx.serialization.Serializable

@Serializable
internal data class NotAvailable(
    val reason: String = NotAvailableReason.UNKNOWN.value,
) : BaseMessage()
