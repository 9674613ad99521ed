/*
 * Carries LinkManager.resolveForegroundActivity across its suspensions. invokeSuspend stores the
 * resumed value, flags label, and re-enters that function with this object as its continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package co.gartelor.internal

import android.app.Activity
import android.content.Context
import co.gartelor.link.api.InAppScreenType
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Suspended state of LinkManager.resolveForegroundActivity between resumptions
internal class ShowScreenContinuation(
    private val owner: LinkManager,
    continuation: ContinuationImpl
) : ContinuationImpl(continuation) {
    /**
     * Activity saved by the suspended function between resumptions, initially null.
     */
    var activity: Activity? = null

    var label: Int = 0
    var result: Any? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // the sign bit tells the suspend function that it is being resumed
        label = label or Int.MIN_VALUE
        // Re-entry passes a null Context and screen type; the cast exposes the trailing
        // continuation parameter.
        val resume = LinkManager::resolveForegroundActivity as
            (LinkManager, Context?, InAppScreenType?, Continuation<Any?>) -> Any?
        return resume(owner, null, null, this)
    }
}
