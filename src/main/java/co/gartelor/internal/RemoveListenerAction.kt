/*
 * Unregistering callback that removes its one listener from the tracker's pending activity
 * requests.
 */
package co.gartelor.internal

internal class RemoveListenerAction(
    private val registry: ActivityTracker,
    private val listener: ActivityHandle
) : () -> Unit {
    override fun invoke() {
        registry.pendingGetActivity.remove(listener)
    }
}
