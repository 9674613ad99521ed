package co.gartelor.internal

import co.gartelor.link.api.GartelorLinkError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Coroutine bridging helpers.
 */
internal object CoroutineBridge {
    /**
     * Converts a [Throwable] to an [GartelorLinkError], unwrapping known error types if possible
     * or falling back to `UnknownError`.
     */
    fun toLinkError(e: Throwable): GartelorLinkError {
        // Any other throwable, cancellation included, becomes a fresh UnknownError, so the
        // original cause and message are not carried over.
        return e as? GartelorLinkError
            ?: GartelorLinkError.UnknownError()
    }

    /**
     * Runs the provided block on Dispatchers.IO and packages thrown exceptions in a [Result].
     */
    suspend fun <T> runOnIo(block: suspend () -> T): Result<T> = withContext(Dispatchers.IO) {
        // runCatching also catches CancellationException, so a cancelled block comes back as a
        // failed Result instead of propagating.
        runCatching { block() }
    }
}
