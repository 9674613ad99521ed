@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package co.gartelor.internal

import co.gartelor.link.api.GartelorLink
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Suspended state of GartelorLink.invokeOnStatusChanged between resumptions
internal class StatusChangedContinuation(
    val link: GartelorLink,
    continuation: Continuation<Any?>
) : ContinuationImpl(continuation) {
    /**
     * Holds the value passed in on the last resumption so the resumed suspend function can read
     * it.
     */
    var result: Any? = null
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // the sign bit tells the suspend function that it is being resumed
        label = label or Int.MIN_VALUE
        // The cast exposes the hidden continuation parameter; the null second argument is ignored
        // because state lives in this object.
        val resume = GartelorLink::invokeOnStatusChanged as (GartelorLink, Any?, Continuation<Any?>) -> Any?
        // A suspended marker or a finished value is passed up unchanged; the base machinery
        // wraps the value.
        return resume(link, null, this)
    }
}
