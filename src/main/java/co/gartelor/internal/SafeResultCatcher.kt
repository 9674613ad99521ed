/*
 * Runs a suspend block and turns its outcome into a Result: success wraps Unit, while any
 * exception other than cancellation becomes a GartelorLinkError classed as an API, network or
 * unknown error, with the original exception kept as its cause.
 */
package co.gartelor.internal

import co.gartelor.link.api.GartelorLinkError
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

internal class SafeResultCatcher(private val block: suspend () -> Unit) {
    suspend operator fun invoke(): Result<Unit> {
        return try {
            Result.success(block())
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: Exception) {
            val apiError = e as? ApiError
            val statusCode = apiError?.statusCode ?: 0
            var message = e.message ?: ""
            val path = apiError?.path ?: ""

            val linkError = if (apiError != null) {
                // For API errors, 429 and every status of 500 or more get a generic message; for
                // example 503 gives the server error text, while 404 keeps the exception's
                // message.
                if (statusCode == 429) {
                    message = "Too many requests. Please try again later."
                } else if (statusCode >= 500) {
                    message = "Server error. Please try again later."
                }
                GartelorLinkError.ApiError(
                    statusCode = statusCode,
                    path = path,
                    message = message,
                    timestamp = apiError.timestamp ?: "",
                )
            } else if (
                e is SocketTimeoutException ||
                e is ConnectException ||
                e is UnknownHostException ||
                e is IOException
            ) {
                // IOException also covers the other three listed types.
                GartelorLinkError.NetworkError(
                    message = message,
                )
            } else {
                GartelorLinkError.UnknownError()
            }
            linkError.initCause(e)
            Result.failure(linkError)
        }
    }
}
