/*
 * Finishes a pending recreate wait. Every call clears the controller's current session. The shared
 * flag lets only the first call resume the continuation, so it is never resumed twice.
 */
package co.gartelor.internal

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class ResumeContinuationLambda(
    private val owner: InAppScreenController,
    private val resumed: AtomicBoolean,
    private val continuation: CancellableContinuation<RecreateState>,
) : (RecreateState) -> Unit {
    override fun invoke(result: RecreateState) {
        owner.currentSession = null
        if (resumed.compareAndSet(false, true)) {
            continuation.resume(result)
        }
    }
}
