/*
 * When invoked with a screen type, writes an info log line naming that type under the
 * GartelorLink.WebView tag.
 */
package co.gartelor.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.InAppScreenType
import co.gartelor.link.api.info

internal object ScreenPresentedLogger : (InAppScreenType) -> Unit {
    override fun invoke(screenType: InAppScreenType) {
        GartelorLink.logger.info(
            "GartelorLink.WebView",
            "Screen presented: $screenType",
        )
    }
}
