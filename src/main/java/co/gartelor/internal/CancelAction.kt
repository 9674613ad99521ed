package co.gartelor.internal

import co.gartelor.link.api.InAppScreenResult

/**
 * Reports a cancelled in-app screen to the callback.
 */
private class CancelAction(
    private val callback: InAppScreenCallback,
) : () -> Unit {
    /**
     * Reports Cancelled, whereas CloseAction reports Completed through the same onClose callback.
     */
    override fun invoke() {
        callback.onClose(InAppScreenResult.Cancelled)
    }
}
