/*
 * Parameterless callback that reports a dismissed in-app screen to GartelorLink.onScreenDismissed,
 * using the type and result captured at construction.
 */
package co.gartelor.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.InAppScreenResult
import co.gartelor.link.api.InAppScreenType

class ScreenDismissedCallback(
    private val screenType: InAppScreenType,
    private val screenResult: InAppScreenResult,
) : (() -> Unit) {
    override fun invoke() = GartelorLink.onScreenDismissed(screenType, screenResult)
}
