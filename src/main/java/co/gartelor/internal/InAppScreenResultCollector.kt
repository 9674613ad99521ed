/*
 * Handles a closed linking screen: a non-null result is processed in a coroutine, the dismissal is
 * reported, and a null result counts as Cancelled.
 */
package co.gartelor.internal

import co.gartelor.link.api.InAppScreenResult
import co.gartelor.link.api.InAppScreenType
import kotlinx.coroutines.launch

internal suspend fun LinkManager.collectScreenResult(result: InAppScreenResult?) {
    if (result != null) {
        // launch does not wait, so notifyScreenDismissed runs without waiting for
        // handleScreenResult.
        scope.launch { handleScreenResult(result) }
    }
    notifyScreenDismissed(InAppScreenType.LINKING, result)

    if (result == null) {
        // Screen closed without a result
        handleLinkingResult(InAppScreenResult.Cancelled)
    }
}
