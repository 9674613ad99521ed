/*
 * Converts TrackingEventsListDto to and from a two-element structure: index 0 is the int version
 * and index 1 is the events list. Decoding records which elements arrived and fills in the missing
 * ones. Encoding leaves out an element equal to its default unless the format asks for defaults.
 */
package co.gartelor.internal

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

// Serializer for [TrackingEventsListDto]: `version` (default 1) and `events` (default empty), both optional.
internal object TrackingEventsListDtoSerializer : GeneratedSerializer<TrackingEventsListDto> {

    /**
     * The order of these elements sets indexes 0 and 1, which every decode and encode call below
     * passes.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "co.gartelor.link.tracking.TrackingEventsListDto",
        this,
        2,
    ).apply {
        addElement("version", isOptional = true)
        addElement("events", isOptional = true)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        val companion = TrackingEventsListDto.Companion
        // The events entry is the companion's second child serializer, unwrapped with .value and
        // cast to a star-projected KSerializer.
        return arrayOf(IntSerializer, companion.childSerializers()[1].value as KSerializer<*>)
    }

    override fun deserialize(decoder: Decoder): TrackingEventsListDto {
        var version = 0
        var events: List<TrackingEvent>? = null
        // Bit 0 marks that version was read and bit 1 that events was read; an element that never
        // arrives keeps its placeholder value here.
        var bitMask = 0

        val composite = decoder.beginStructure(descriptor)
        val companion = TrackingEventsListDto.Companion

        // In sequential mode the format supplies every element in index order, so both elements
        // are read directly and both bits are set.
        if (composite.decodeSequentially()) {
            version = composite.decodeIntElement(descriptor, 0)
            events = companion.childSerializers()[1].value.let { event ->
                @Suppress("UNCHECKED_CAST") composite.decodeSerializableElement(descriptor, 1, event as DeserializationStrategy<List<TrackingEvent>>, null)
            }
            bitMask = 0b011
        } else {
            var flag = true
            while (flag) {
                when (val index = composite.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> flag = false
                    0 -> {
                        version = composite.decodeIntElement(descriptor, 0)
                        bitMask = bitMask or 0b1
                    }
                    1 -> {
                        // The events value read so far is passed back in, so a repeated events key
                        // hands the decoder what was already read.
                        events = composite.decodeSerializableElement(
                            descriptor, 1,
                            (companion.childSerializers()[1].value as DeserializationStrategy<List<TrackingEvent>>),
                            events,
                        )
                        bitMask = bitMask or 0b10
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }

        composite.endStructure(descriptor)
        // For input holding only events, bitMask is 0b10, so version becomes 1; events that are
        // missing or null become an empty list.
        return TrackingEventsListDto(
            version = if ((bitMask and 0b1) != 0) version else 1,
            events = if ((bitMask and 0b10) != 0) events ?: emptyList() else emptyList(),
        )
    }

    override fun serialize(encoder: Encoder, value: TrackingEventsListDto) {
        val composite = encoder.beginStructure(descriptor)
        val companion = TrackingEventsListDto.Companion
        // Default values are written only when the format asks for defaults.
        if (composite.shouldEncodeElementDefault(descriptor, 0) || value.version != 1) {
            composite.encodeIntElement(descriptor, 0, value.version)
        }
        // The check uses list equality, so any empty events list counts as the default.
        if (composite.shouldEncodeElementDefault(descriptor, 1) || value.events != emptyList<TrackingEvent>()) {
            composite.encodeSerializableElement(
                descriptor, 1,
                (companion.childSerializers()[1].value as SerializationStrategy<List<TrackingEvent>>),
                value.events,
            )
        }
        composite.endStructure(descriptor)
    }
}
