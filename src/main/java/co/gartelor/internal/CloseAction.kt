/*
 * Reports a completed in-app screen to its callback when invoked.
 */
package co.gartelor.internal

import co.gartelor.link.api.InAppScreenResult

private class CloseAction(
    private val callback: InAppScreenCallback,
) : () -> Unit {
    override fun invoke() {
        callback.onClose(InAppScreenResult.Completed)
    }
}
