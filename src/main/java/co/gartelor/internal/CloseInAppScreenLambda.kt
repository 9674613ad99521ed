/*
 * Suspending callback that closes the screen of the given type on the given LinkManager.
 */
package co.gartelor.internal

import co.gartelor.link.api.InAppScreenType

internal class CloseInAppScreenLambda(
    private val owner: LinkManager,
    private val screenType: InAppScreenType,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        owner.closeScreen(screenType)
    }
}
