/*
 * Holds the suspended state of LinkPoller.resetStreamToken, including a mutex and whether it is
 * locked. On resume it stores the result, sets the sign bit of label and calls resetStreamToken
 * again, passing itself.
 */
package co.gartelor.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.sync.Mutex

internal class ResetStreamTokenContinuation(
    private val owner: LinkPoller,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var mutex: Mutex? = null
    var locked = false
    var result: Any? = null
    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Integer.MIN_VALUE
        return owner.resetStreamToken(this)
    }
}
