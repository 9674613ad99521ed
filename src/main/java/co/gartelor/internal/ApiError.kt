package co.gartelor.internal

/**
 * A non-2xx answer of the link API. [retryable] marks 429 and 5xx, [retryAfter] is the server's
 * Retry-After in seconds.
 */
internal open class ApiError(
    val statusCode: Int,
    message: String,
    val retryable: Boolean,
    val retryAfter: Int?,
    val timestamp: String?,
    val path: String?,
) : Exception(message)
