/*
 * Completion handler that clears the controller's current session and posts a Cancelled result to
 * the dialog on the main thread, ignoring the throwable.
 */
package co.gartelor.internal

import co.gartelor.link.api.InAppScreenResult

internal class CancelledResultHandler(
    private val owner: InAppScreenController,
    private val callback: InAppScreenHandle
) : (Throwable?) -> Unit {
    override fun invoke(t: Throwable?) {
        owner.currentSession = null
        // The handle must be an InAppScreenDialog, otherwise this cast throws.
        val dialog = callback as InAppScreenDialog
        val cancelled = InAppScreenResult.Cancelled
        dialog.runOnMainThread(
            InAppResultDispatchLambda(dialog, cancelled)
        )
    }
}
