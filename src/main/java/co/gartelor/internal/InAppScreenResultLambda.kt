/*
 * Handles a screen's closing result: a non-null result also starts a dismissal coroutine, and the
 * controller is notified either way.
 */
package co.gartelor.internal

import co.gartelor.link.api.InAppScreenResult
import co.gartelor.link.api.InAppScreenType
import kotlinx.coroutines.launch

internal class InAppScreenResultLambda(
    private val controller: LinkManager,
    private val type: InAppScreenType
) : suspend (InAppScreenResult?) -> Unit {
    override suspend operator fun invoke(result: InAppScreenResult?) {
        if (result != null) {
            // launch returns at once, so the notification below does not wait for this coroutine
            // to finish.
            controller.scope.launch {
                ScreenDismissCoroutine(controller, type)()
            }
        }
        controller.notifyScreenDismissed(type, result)
    }
}
