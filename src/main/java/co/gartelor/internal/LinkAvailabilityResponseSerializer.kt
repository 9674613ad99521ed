/*
 * Decodes availability responses by reading the whole JSON element first, choosing a serializer
 * from its "status" string, and then decoding that same element with the chosen serializer.
 * Encoding is not supported and always throws.
 */
package co.gartelor.internal

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object LinkAvailabilityResponseSerializer : KSerializer<BaseMessage> {
  override val descriptor: SerialDescriptor = buildClassSerialDescriptor("LinkAvailabilityResponse")
  override fun serialize(encoder: Encoder, value: BaseMessage) { throw UnsupportedOperationException("LinkAvailabilityResponseSerializer is read-only") }
  override fun deserialize(decoder: Decoder): BaseMessage {
    // Because of this cast, the serializer works only with a JSON format; any other decoder fails
    // with a ClassCastException.
    val jsonDecoder = decoder as JsonDecoder
    val jsonElement = jsonDecoder.decodeJsonElement()
    // Picks the concrete response type from the "status" field.
    val strategy: DeserializationStrategy<BaseMessage> = when (jsonElement.jsonObject["status"]?.jsonPrimitive?.content) {
      "eligible" -> Eligible.serializer()
      "blocked" -> BlockedReason.serializer()
      "not_available" -> NotAvailable.serializer()
      "linked" -> Linked.serializer()
      else -> PayloadDeserializer.INSTANCE
    }
    // Decoding uses the decoder's own Json instance, so its configuration applies. An absent or
    // unlisted status is handled by PayloadDeserializer.INSTANCE.
    return jsonDecoder.json.decodeFromJsonElement(strategy, jsonElement)
  }
}
