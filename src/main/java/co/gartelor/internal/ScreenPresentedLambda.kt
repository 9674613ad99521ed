/*
 * Reports the stored in-app screen type to the public onScreenPresented callback when invoked.
 */
package co.gartelor.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.InAppScreenType

internal class ScreenPresentedLambda(
    private val screenType: InAppScreenType,
) : () -> Unit {
    override fun invoke() {
        GartelorLink.onScreenPresented.invoke(screenType)
    }
}
