/*
 * Finishes the given in-app screen dialog with its fixed result when invoked.
 */
package co.gartelor.internal

import co.gartelor.link.api.InAppScreenResult

internal class InAppResultDispatchLambda(
    private val target: InAppScreenDialog,
    private val result: InAppScreenResult,
) : Function0<Unit> {
    override fun invoke() {
        target.finish(result)
    }
}
