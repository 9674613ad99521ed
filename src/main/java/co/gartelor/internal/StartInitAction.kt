package co.gartelor.internal

import kotlinx.coroutines.launch

/**
 * Launches a status sync on the manager's scope.
 */
internal class StartInitAction(private val manager: LinkManager) : () -> Unit {
    override fun invoke() {
        // Fire-and-forget: failures surface through the scope's exception handler, not to the
        // caller.
        manager.scope.launch {
            manager.syncStatus()
        }
    }
}
