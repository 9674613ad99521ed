/*
 * Callback that launches a coroutine in the manager's scope to run syncStatus, returning without
 * waiting for it.
 */
package co.gartelor.internal

import kotlinx.coroutines.launch

internal class LaunchLinkingLambda(private val scope: LinkManager) : () -> Unit {
    override fun invoke() {
        scope.scope.launch {
            scope.syncStatus()
        }
    }
}
