/*
 * Holds a batch of raw JSON messages together with the next string.
 */
package co.gartelor.internal

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
internal data class MessagesEnvelope(
    val messages: List<JsonElement>,
    val next: String,
)
