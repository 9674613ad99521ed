/*
 * Turns each decoded availability response into a ScreenState whose Status matches the response
 * type, carrying along any URLs.
 */
package co.gartelor.internal

import co.gartelor.link.api.NotAvailableReason
import co.gartelor.link.api.Status

internal object AvailabilityMapper {
  inline fun mapResponseToStatus(response: BaseMessage, crossinline onUnknownStatus: () -> Unit): ScreenState {
    return when (response) {
      is Eligible -> ScreenState(Status.Eligible, linkingUrl = response.url)
      is BlockedReason -> ScreenState(Status.Blocked(response.reason))
      is Linked -> ScreenState(
        Status.Linked(response.linkedAt),
        rewardHubUrl = response.rewardHubUrl,
        offerUrl = response.offerUrl,
      )
      is NotAvailable -> {
        // The callback runs only for the exact reason "unknown_status", and the state is still
        // built after it.
        if (response.reason == "unknown_status") onUnknownStatus()
        // A reason that fromString can't match falls back to UNKNOWN, while rawReason keeps the
        // server's text.
        ScreenState(
          Status.NotAvailable(
            reason = NotAvailableReason.fromString(response.reason) ?: NotAvailableReason.UNKNOWN,
            rawReason = response.reason,
          )
        )
      }
    }
  }
}
