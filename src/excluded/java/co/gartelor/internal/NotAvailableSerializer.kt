/*
 * Hand-written kotlinx.serialization serializer for NotAvailable that has one String element,
 * `reason`. It implements GeneratedSerializer, so childSerializers reports that element's
 * serializer. Decoding supports both sequential and index-driven decoders.
 */
package co.gartelor.internal

import co.gartelor.link.api.NotAvailableReason
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

/**
 * Serializer for [NotAvailable]: a `reason` missing from the payload decodes as the unknown reason,
 * and the unknown reason is only written when defaults are encoded.
 */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
internal object NotAvailableSerializer : GeneratedSerializer<NotAvailable> {
    override val descriptor = PluginGeneratedSerialDescriptor(
        "co.gartelor.link.linking.availability.LinkAvailabilityResponse.NotAvailable",
        this,
        1
    ).apply {
        // Marking the element optional tells formats that `reason` may be absent from the payload.
        addElement("reason", isOptional = true)
    }

    override fun childSerializers() = arrayOf<KSerializer<*>>(StringSerializer)

    override fun deserialize(decoder: Decoder): NotAvailable {
        val input = decoder.beginStructure(descriptor)
        var reason: String = NotAvailableReason.UNKNOWN.value
        // Formats that promise every element in declared order skip the index loop and read
        // element 0 directly.
        if (input.decodeSequentially()) {
            reason = input.decodeStringElement(descriptor, 0)
        } else {
            // Index-driven decoding handles `reason` in any position, or missing entirely, keeping
            // the UNKNOWN default set above; any index other than 0 throws UnknownFieldException.
            while (true) {
                when (val index = input.decodeElementIndex(descriptor)) {
                    0 -> reason = input.decodeStringElement(descriptor, 0)
                    CompositeDecoder.DECODE_DONE -> break
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // endStructure must run after the last element so the decoder consumes the end of the
        // structure before the caller continues.
        input.endStructure(descriptor)
        return NotAvailable(reason)
    }

    override fun serialize(encoder: Encoder, value: NotAvailable) {
        val output = encoder.beginStructure(descriptor)
        // Example: with defaults not encoded, a reason equal to UNKNOWN's value yields an empty
        // structure, while any other reason is always written.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.reason != NotAvailableReason.UNKNOWN.value) {
            output.encodeStringElement(descriptor, 0, value.reason)
        }
        output.endStructure(descriptor)
    }
}
