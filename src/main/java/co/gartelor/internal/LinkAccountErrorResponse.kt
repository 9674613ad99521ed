package co.gartelor.internal

import kotlinx.serialization.Serializable

/**
 * Error response body returned by the link API.
 */
@Serializable
internal data class LinkAccountErrorResponse(
    val statusCode: Int,
    val timestamp: String,
    val path: String,
    val message: String,
    val errors: List<String> = emptyList(),
)
