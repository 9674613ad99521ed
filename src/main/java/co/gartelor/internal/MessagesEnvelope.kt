package co.gartelor.internal

import kotlinx.serialization.Serializable

/**
 * Both fields are required; a payload missing either fails to decode.
 */
@Serializable
internal data class MessagesEnvelope(
    val messages: List<String>,
    val next: String,
)
