/*
 * Runs the wrapped block, then resumes the shared continuation with null unless another holder of
 * the same flag already did.
 */
package co.gartelor.internal

import android.app.Activity
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellableContinuation

internal class ResumeOnceAction(
    private val block: () -> Unit,
    private val resumed: AtomicBoolean,
    private val continuation: CancellableContinuation<Activity?>
) : () -> Unit {
    override fun invoke() {
        block()
        // Only the first caller to flip the shared flag resumes, because resuming a continuation
        // twice throws.
        if (resumed.compareAndSet(false, true)) {
            continuation.resumeWith(Result.success(null))
        }
    }
}
