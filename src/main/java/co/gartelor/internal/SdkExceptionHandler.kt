package co.gartelor.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.GartelorLinkError
import co.gartelor.link.api.error
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

/**
 * Coroutine exception handler that logs any uncaught throwable from an SDK coroutine and
 * reports it to the [GartelorLink.invokeOnError] listener as an [GartelorLinkError.UnknownError].
 */
internal class SdkExceptionHandler :
    AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    override fun handleException(
        context: CoroutineContext,
        e: Throwable,
    ) {
        // Logged first so the throwable is recorded even if reporting to the listener fails.
        error(GartelorLink.logger, "GartelorLink.Lifecycle", "Unhandled exception in SDK scope: $e")
        // The listener is called in a new coroutine because handleException is not a suspend
        // context.
        GartelorLink.initScope.launch {
            GartelorLink.invokeOnError(GartelorLinkError.UnknownError())
        }
    }
}
