/*
 * Sends HTTP requests over HttpURLConnection and retries transient failures. request wraps
 * sendRequest in executeWithRetry, which runs it again after a backoff wait. sendRequest logs the
 * call with tokens masked, opens the connection through openConnection, then passes it to
 * handleResponse inside a cancellable coroutine. handleResponse turns a 304, a 2xx or any other
 * code into a callback result or a thrown exception, and executeWithRetry decides from that
 * exception whether to retry. defaultHeaders is shared by every request and merged with per-call
 * headers, and the per-call value wins on a duplicate key.
 */
package co.gartelor.internal

import co.gartelor.link.api.GartelorLogger
import co.gartelor.link.api.debug
import co.gartelor.link.api.error
import co.gartelor.link.api.verbose
import co.gartelor.link.api.warning

import java.io.IOException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

import kotlin.random.Random

import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.json.Json

class HttpClient(
    defaultHeaders: Map<String, String>,
    private val logger: GartelorLogger
) {
    /**
     * Volatile, so a map assigned from another thread is seen by the next request that reads the
     * field.
     */
    @Volatile
    internal var defaultHeaders: Map<String, String> = defaultHeaders

    companion object {
        /**
         * Header names whose values are logged as "***" instead of their real value.
         */
        internal val sensitiveHeaders = setOf("X-Integration-Key", "X-Gaid", "X-Asid", "X-Adid", "X-Afid", "X-Oaid")

        private val tokenKeys = listOf("token", "integrationKey", "gaid", "asid", "adid", "afid", "oaid")
        /**
         * Matches a JSON string pair whose key is in tokenKeys, so that "token":"abc" is logged as
         * "token":"***".
         */
        private val tokenJsonRegex = Regex(""""(${tokenKeys.joinToString("|")})"\s*:\s*"[^"]*"""")
        /**
         * Matches key=value pairs for the same keys up to the next & or quote, so that
         * gaid=xyz&x=1 is logged as gaid=***&x=1.
         */
        private val queryTokenRegex = Regex("""(${tokenKeys.joinToString("|")})=[^&"]*""")

        /**
         * Lenient decoder for error bodies: unknown fields are skipped, and a missing nullable
         * field decodes as null.
         */
        internal val json = Json {
            ignoreUnknownKeys = true
            explicitNulls = false
        }

    }

    // --- Entry point ---

    internal suspend fun <T> request(
        baseUrl: String,
        path: String,
        method: HttpMethod,
        body: String? = null,
        onParsed: (() -> T)? = null,
        onSuccess: (String) -> T
    ): T {
        // Passes no extra headers, a no-op header reader and no 304 handler, so a 304 reaching
        // this path fails checkNotNull with IllegalStateException, which is not retried.
        return executeWithRetry(path) {
            sendRequest(baseUrl, path, method, body, emptyMap(), {}, null, onParsed, onSuccess)
        }
    }

    /**
     * Generic retry wrapper for network calls.
     * Invokes [block] up to 5 times; each wait between attempts is capped at 30s.
     * - Retries: ApiError marked as retryable, SocketTimeoutException,
     *            ConnectException, UnknownHostException
     * - Anything else is rethrown immediately
     */
    private suspend fun <T> executeWithRetry(
        path: String,
        block: suspend (attempt: Int) -> T
    ): T {
        var lastException: Exception? = null
        // Attempts are numbered 0 to 4; a successful block returns at once and ends the loop.
        for (attempt in 0 until 5) {
            try {
                return block(attempt)
            } catch (e: CancellationException) {
                throw e // preserve coroutine cancellation contract
            } catch (e: Exception) {
                val isRetryable = when (e) {
                    is ApiError -> e.retryable
                    is SocketTimeoutException -> true
                    is ConnectException -> true
                    is UnknownHostException -> true
                    else -> false
                }
                // Exceptions that are not retryable, including ResponseParseException unless it is
                // an ApiError, leave on the first attempt without any wait.
                if (!isRetryable) throw e

                lastException = e
                // The fifth attempt has no wait after it, so its exception is thrown after the
                // exhaustion log.
                if (attempt == 4) {
                    error(logger, "GartelorLink.Network", "All retry attempts exhausted for $path")
                    throw e
                }

                // Each wait is capped at 30s: if the ApiError provides a backend-supplied delay,
                // honour it; otherwise exponential backoff with ±20% jitter.
                val backendDelayMs = (e as? ApiError)?.retryAfter
                // Retry-After is in seconds: 45 becomes 45000 ms and is then capped to 30000 ms.
                val waitMs = if (backendDelayMs != null && backendDelayMs > 0) {
                    minOf(backendDelayMs * 1000L, 30_000L)
                } else {
                    // The base doubles per attempt: 1000 ms after attempt 0 and 8000 ms after
                    // attempt 3; jitter then puts the wait at 6400 to 9600 ms, below the cap.
                    val exp = (1 shl attempt) * 1000L
                    val jitter = exp * Random.nextDouble(0.8, 1.2)
                    minOf(jitter.toLong(), 30_000L)
                }

                warning(logger, "GartelorLink.Network", "Retry ${attempt + 1}/5 for $path after ${waitMs / 1000.0}s: ${e.message}")
                delay(waitMs)
            }
        }
        // Reached only if the loop ends without returning or throwing, which the loop body does
        // not allow; it gives the function a final expression.
        throw lastException ?: IllegalStateException("Retry loop exhausted with no error recorded")
    }

    // --- Private dispatch ---

    @Suppress("LongParameterList")
    private suspend fun <T> sendRequest(
        baseUrl: String,
        path: String,
        method: HttpMethod,
        body: String?,
        extraHeaders: Map<String, String>,
        readHeaders: (Any) -> Unit,
        result304: (() -> T)?,
        onParsed: (() -> T)?,
        onSuccess: (String) -> T
    ): T {
        debug(logger, "GartelorLink.Network", "→ ${method.value} $path")
        // The same merge is done again in openConnection, so the logged headers match the ones
        // sent.
        val allHeaders = defaultHeaders + extraHeaders
        allHeaders.forEach { (key, value) ->
            val displayValue = if (key in sensitiveHeaders) "***" else value
            verbose(logger, "GartelorLink.Network", "→ Header: $key: $displayValue")
        }
        body?.let {
            // The JSON pass runs first, then the query pass runs on its output.
            val redactedBody = queryTokenRegex.replace(tokenJsonRegex.replace(it) { match -> "\"${match.groupValues[1]}\":\"***\"" }) { match ->
                "${match.groupValues[1]}=***"
            }
            verbose(logger, "GartelorLink.Network", "→ Body: $redactedBody")
        }

        var connection: HttpURLConnection? = null
        return try {
            // Opening happens outside the coroutine block, so a failure while writing the body is
            // handled by the catch clauses below.
            val openedConnection = openConnection(baseUrl, path, method, body, extraHeaders)
            connection = openedConnection
            suspendCancellableCoroutine { continuation ->
                // Abort the underlying connection when the caller is cancelled
                continuation.invokeOnCancellation { openedConnection.disconnect() }
                // handleResponse runs inside the block, and its value or exception resumes the
                // continuation.
                continuation.resumeWith(runCatching {
                    handleResponse(openedConnection, path, readHeaders, result304, onParsed, onSuccess)
                })
            }
        } catch (e: ResponseParseException) {
            // This also skips the "Network error" log entry.
            throw e // Rethrown as is, ahead of the IOException branch
        } catch (e: IOException) {
            error(logger, "GartelorLink.Network", "Network error: ${e.message}")
            throw e
        } finally {
            // Null only if openConnection threw, and that method already disconnected in its own
            // failure path.
            connection?.disconnect()
        }
    }

    // --- Response handling ---
    private fun <T> handleResponse(
        connection: HttpURLConnection,
        path: String,
        readHeaders: (Any) -> Unit,
        result304: (() -> T)?,
        onParsed: (() -> T)?,
        onSuccess: (String) -> T
    ): T {
        val responseCode = connection.responseCode
        return when {
            responseCode == 304 -> {
                debug(logger, "GartelorLink.Network", "← [304] Not Modified")
                // Runs readHeaders before the 304 handler, so the handler can use the headers
                // read.
                checkNotNull(result304) {
                    "Unexpected 304 response"
                }.also {
                    readHeaders(ResponseHeaderReader(connection))
                }.invoke()
            }

            responseCode in 200..299 -> {
                // The whole body is read as UTF-8 text before anything is parsed.
                val body = connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                val redactedBody = queryTokenRegex.replace(tokenJsonRegex.replace(body) { match -> "\"${match.groupValues[1]}\":\"***\"" }) { match ->
                    "${match.groupValues[1]}=***"
                }
                debug(logger, "GartelorLink.Network", "← [$responseCode] Body: $redactedBody")

                readHeaders(ResponseHeaderLookup(connection))

                // A body of only whitespace counts as empty; it succeeds only through onParsed and
                // otherwise fails as a parse error.
                if (body.isBlank()) {
                    if (onParsed == null) {
                        throw ResponseParseException(responseCode, path, IllegalStateException("Empty response body"))
                    }
                    onParsed()
                } else {
                    // Any exception thrown by onSuccess is logged and then wrapped in
                    // ResponseParseException with the status code and path.
                    val result = runCatching {
                        onSuccess(body)
                    }
                    result.onFailure {
                        error(logger, "GartelorLink.Network", "Failed to parse [$responseCode] response for $path: ${it.message}")
                    }
                    result.getOrElse {
                        throw ResponseParseException(responseCode, path, it)
                    }
                }
            }

            else -> {
                // Only an integer number of seconds is read; any other header value gives null.
                val retryAfter = connection.getHeaderField("Retry-After")?.toIntOrNull()
                // A missing error stream is treated as an empty body.
                val errorBody = connection.errorStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
                val redactedBody = queryTokenRegex.replace(tokenJsonRegex.replace(errorBody) { match -> "\"${match.groupValues[1]}\":\"***\"" }) { match ->
                    "${match.groupValues[1]}=***"
                }
                warning(logger, "GartelorLink.Network", "← [$responseCode] Error: $redactedBody")

                // Attempt to parse the structured JSON error body (message, timestamp, path)
                val errResponse =
                    runCatching { json.decodeFromString<LinkAccountErrorResponse>(errorBody) }.getOrNull()
                val serverMessage = errResponse?.message
                val serverTimestamp = errResponse?.timestamp ?: ""
                val serverPath = errResponse?.path ?: ""

                // 429 and 5xx keep Retry-After for the retry logic; any other code carries the
                // server message instead.
                throw when {
                    responseCode == 429 -> ErrorResponseException(responseCode, retryAfter, serverTimestamp, serverPath)
                    responseCode in 500..599 -> ErrorResponseException(responseCode, retryAfter, serverTimestamp, serverPath)
                    else -> ApiErrorException(responseCode, serverMessage, serverTimestamp, serverPath)
                }
            }
        }
    }

    // --- Connection setup ---
    private fun openConnection(
        baseUrl: String,
        path: String,
        method: HttpMethod,
        body: String?,
        extraHeaders: Map<String, String>
    ): HttpURLConnection {
        // Joined without a separator, so path must begin with "/" if baseUrl does not end with
        // one.
        val url = URL(baseUrl + path)
        val connection = url.openConnection() as? HttpURLConnection
            ?: throw IOException("Unsupported (non-HTTP) URL: $baseUrl$path")
        connection.requestMethod = method.value
        connection.connectTimeout = 30000
        connection.readTimeout = 30000

        val allHeaders = defaultHeaders + extraHeaders
        allHeaders.forEach { (key, value) ->
            connection.setRequestProperty(key, value)
        }

        // Writing to the output stream opens the connection, so the method, timeouts and headers
        // set above must come first.
        if (body != null) {
            connection.doOutput = true
            try {
                connection.outputStream.bufferedWriter(Charsets.UTF_8).use { writer ->
                    writer.write(body)
                }
            } catch (e: Exception) {
                connection.disconnect()
                throw e
            }
        }

        return connection
    }

}
