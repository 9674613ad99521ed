package co.gartelor.internal

import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Represents a tracking event.
 *
 * @property id Unique identifier for the event, defaults to a generated [UUID].
 * @property eventType The type of the event as a string.
 * @property timestamp The time when the event occurred.
 * @property payload The JSON object containing additional data associated with the event.
 */
@Serializable
data class TrackingEvent(
  @SerialName("event_id") val id: String = UUID.randomUUID().toString(),
  val eventType: String,
  val timestamp: Long,
  val payload: JsonObject,
)
