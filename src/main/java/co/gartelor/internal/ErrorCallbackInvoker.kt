/*
 * Captures one GartelorLinkError and, when invoked, passes it to GartelorLink.onError.
 */
package co.gartelor.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.GartelorLinkError

internal class ErrorCallbackInvoker(
  private val error: GartelorLinkError,
) : () -> Unit {
  override fun invoke() {
    GartelorLink.onError.invoke(error)
  }
}
