package co.gartelor.internal

import co.gartelor.link.api.GartelorLinkError
import java.io.IOException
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
        // An API error keeps its status and an IOException becomes a network error; any other
        // throwable, cancellation included, becomes a fresh UnknownError.
        return e as? GartelorLinkError
            ?: (e as? ApiError)?.let { GartelorLinkError.ApiError(it.statusCode, it.path ?: "", it.message ?: "", it.timestamp ?: "") }
            ?: (e as? IOException)?.let { GartelorLinkError.NetworkError(message = it.message ?: "") }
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
