/*
 * Holds a screen type and, when invoked, passes it to GartelorLink's screen-presented hook,
 * returning that hook's Result.
 */
package co.gartelor.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.InAppScreenType

class ScreenPresentedCall(private val screenType: InAppScreenType) {
  suspend operator fun invoke(): Result<Unit> {
    return GartelorLink.invokeOnScreenPresented(screenType)
  }
}
