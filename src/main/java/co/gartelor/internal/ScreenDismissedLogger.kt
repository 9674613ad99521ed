/*
 * Function object taking a screen type and its result, and logging both through
 * GartelorLink.logger.info under the tag GartelorLink.WebView as a screen-dismissed message.
 */
package co.gartelor.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.InAppScreenResult
import co.gartelor.link.api.InAppScreenType
import co.gartelor.link.api.info

internal object ScreenDismissedLogger : (InAppScreenType, InAppScreenResult) -> Unit {
  override fun invoke(screen: InAppScreenType, result: InAppScreenResult) {
    logScreenDismissed(screen, result)
  }

  private fun logScreenDismissed(screen: InAppScreenType, result: InAppScreenResult) {
    GartelorLink.logger.info("GartelorLink.WebView", "Screen dismissed: $screen ($result)")
  }
}
