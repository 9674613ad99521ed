/*
 * A function object that logs an info line with the link timestamp under the linking tag.
 */
package co.gartelor.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.info

object LinkCompletedLogger : (String) -> kotlin.Unit {
  override fun invoke(linkedAt: String) {
    info(GartelorLink.logger, "GartelorLink.Linking", "Link completed (linkedAt: $linkedAt)")
  }
}
