/*
 * Holds the result and label of a suspended GartelorLink.invokeOnScreenDismissed call. On resume
 * it stores the result, sets the sign bit of label and calls invokeOnScreenDismissed again with
 * null arguments and itself.
 */
package co.gartelor.internal

import co.gartelor.link.api.GartelorLink
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ScreenDismissedContinuation(
    private val owner: GartelorLink,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Integer.MIN_VALUE
        return owner.invokeOnScreenDismissed(null, null, this)
    }
}
