/*
 * Suspend block that switches to the main dispatcher to run a ForegroundCheckAction built from the
 * manager's sessionController.
 */
package co.gartelor.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MainDispatchLambda(private val owner: LinkManager) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The passed-in scope is unused, and the caller stays suspended until the main-thread
        // check returns.
        withContext(Dispatchers.Main) { ForegroundCheckAction(owner.sessionController)() }
    }
}
