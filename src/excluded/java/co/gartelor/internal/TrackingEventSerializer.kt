/*
 * Serializes TrackingEvent with four elements: an optional event_id and a required eventType,
 * timestamp and payload. Decoding reads the fields either in one sequential pass or by element
 * index, and records each field it sees in a bit mask. It rejects input that lacks a required
 * field, and fills in a random UUID when event_id is absent. Encoding writes the fields in
 * descriptor order, and writes event_id only under the condition in serialize.
 */
package co.gartelor.internal

import java.util.UUID
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException
import kotlinx.serialization.json.JsonObject

@OptIn(InternalSerializationApi::class)
object TrackingEventSerializer : GeneratedSerializer<TrackingEvent> {
    /**
     * The element order fixes the indices 0–3 used by every decode and encode call below; event_id
     * is the only element marked optional.
     */
    override val descriptor: PluginGeneratedSerialDescriptor = PluginGeneratedSerialDescriptor("co.gartelor.link.tracking.TrackingEvent", this, 4).apply {
        addElement("event_id", true)
        addElement("eventType", false)
        addElement("timestamp", false)
        addElement("payload", false)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(String.serializer(), String.serializer(), Long.serializer(), JsonObject.serializer())
    }

    override fun deserialize(decoder: Decoder): TrackingEvent {
        val descriptor = descriptor
        val composite = decoder.beginStructure(descriptor)
        var id: String? = null
        var eventType: String? = null
        var timestamp: Long = 0L
        var payload: JsonObject? = null
        // Bit mask of the elements that were present in the input
        var seen = 0

        // In sequential mode the format supplies elements in declaration order, so all four are
        // read directly and the mask becomes 15 (bits 0–3).
        if (composite.decodeSequentially()) {
            id = composite.decodeStringElement(descriptor, 0)
            eventType = composite.decodeStringElement(descriptor, 1)
            timestamp = composite.decodeLongElement(descriptor, 2)
            payload = composite.decodeSerializableElement(descriptor, 3, JsonObject.serializer(), null)
            seen = 15
        } else {
            var loop = true
            while (loop) {
                // Each index sets its own bit (0→1, 1→2, 2→4, 3→8). A repeated key is decoded
                // again and overwrites the earlier value, and payload receives its previous value.
                when (val index = composite.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> loop = false
                    0 -> {
                        id = composite.decodeStringElement(descriptor, 0)
                        seen = seen or 1
                    }
                    1 -> {
                        eventType = composite.decodeStringElement(descriptor, 1)
                        seen = seen or 2
                    }
                    2 -> {
                        timestamp = composite.decodeLongElement(descriptor, 2)
                        seen = seen or 4
                    }
                    3 -> {
                        payload = composite.decodeSerializableElement(descriptor, 3, JsonObject.serializer(), payload)
                        seen = seen or 8
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }

        // The required-field check below runs after endStructure. For example, input with only
        // eventType and timestamp gives seen = 6, and 6 and 14 = 6 ≠ 14, so the check throws.
        composite.endStructure(descriptor)

        // eventType, timestamp and payload are required
        if ((seen and 14) != 14) throwMissingFieldException(seen, 14, descriptor)

        // Reaching this point means bits 1–3 were set, so the !! on eventType and payload hold. An
        // id-less input gets a new random UUID on each decode.
        return TrackingEvent(
            id = id ?: UUID.randomUUID().toString(),
            eventType = eventType!!,
            timestamp = timestamp,
            payload = payload!!,
        )
    }

    override fun serialize(encoder: Encoder, value: TrackingEvent) {
        val descriptor = descriptor
        val composite = encoder.beginStructure(descriptor)

        // event_id is written when the format encodes defaults, or when value.id differs from a
        // newly generated random UUID string; the other three fields are always written.
        if (composite.shouldEncodeElementDefault(descriptor, 0) || value.id != UUID.randomUUID().toString()) {
            composite.encodeStringElement(descriptor, 0, value.id)
        }
        composite.encodeStringElement(descriptor, 1, value.eventType)
        composite.encodeLongElement(descriptor, 2, value.timestamp)
        composite.encodeSerializableElement(descriptor, 3, JsonObject.serializer(), value.payload)

        composite.endStructure(descriptor)
    }
}
