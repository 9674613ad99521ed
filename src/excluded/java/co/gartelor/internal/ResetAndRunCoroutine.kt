/*
 * Clears the controller's screen fields, then releases its mutex. It passes the shared session to
 * the continuation only when the boolean ref is true.
 */
package co.gartelor.internal

import kotlin.jvm.internal.Ref

internal class ResetAndRunCoroutine(
    private val manager: InAppScreenController,
    private val screenType: Ref.BooleanRef,
    private val continuation: suspend (InAppScreenSession?) -> Unit,
    private val session: Ref.ObjectRef<InAppScreenSession?>,
) {
    suspend fun run() {
        manager.currentType = null
        manager.currentSession = null
        manager.pendingResult = null
        manager.presenter = null
        // The unlock comes before the continuation, so the continuation can take the mutex again;
        // Mutex.unlock throws if the mutex is not held.
        manager.mutex.unlock()
        if (screenType.element) {
            continuation.invoke(session.element)
        }
    }
}
