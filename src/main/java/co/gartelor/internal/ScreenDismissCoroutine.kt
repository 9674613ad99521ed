/*
 * A suspend callable that asks the manager to refresh status for the captured screen type.
 */
package co.gartelor.internal

import co.gartelor.link.api.InAppScreenType

internal class ScreenDismissCoroutine(
    private val manager: LinkManager,
    private val screenType: InAppScreenType,
) {
    suspend operator fun invoke() {
        manager.refreshStatusAfterScreen(screenType)
    }
}
