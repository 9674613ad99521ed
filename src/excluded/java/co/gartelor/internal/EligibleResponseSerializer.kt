/*
 * Converts an Eligible value to and from a two-element structure, url then featureFlags. Decoding
 * reads the elements either in order or by element index, records each field it sees as a bit in a
 * mask, and after closing the structure requires the url bit. Encoding always writes url, and
 * writes featureFlags unless it equals FeatureFlags() and the format does not ask for defaults.
 */
package co.gartelor.internal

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

@OptIn(InternalSerializationApi::class)
internal object EligibleResponseSerializer : GeneratedSerializer<Eligible> {
    /**
     * Element 0, url, is required and element 1, featureFlags, is optional; every decode and
     * encode call below uses these indices.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("co.gartelor.link.linking.availability.LinkAvailabilityResponse.Eligible", EligibleResponseSerializer, 2).also { pluginGeneratedSerialDescriptor ->
        pluginGeneratedSerialDescriptor.addElement("url", false)
        pluginGeneratedSerialDescriptor.addElement("featureFlags", true)
    }

    /**
     * Serializers are listed in element order, index 0 then index 1.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), FeatureFlagsSerializer.INSTANCE)

    override fun deserialize(decoder: Decoder): Eligible {
        var seen: Int
        var featureFlags: FeatureFlags?
        var url: String?
        var seenMask: Int
        var reading: Boolean
        var beginStructure: CompositeDecoder = decoder.beginStructure(descriptor)
        // In sequential mode the format supplies both elements in order, so both are read directly
        // and the mask is set to 3, meaning bits 1 and 2.
        if (beginStructure.decodeSequentially()) {
            url = beginStructure.decodeStringElement(descriptor, 0)
            featureFlags = beginStructure.decodeSerializableElement(
                descriptor,
                1,
                FeatureFlagsSerializer.INSTANCE,
                null,
            ) as FeatureFlags?
            seenMask = 3
        } else {
            var mask = 0
            var decodedUrl: String? = null
            var decodedFlags: FeatureFlags? = null
            reading = true
            while (reading) {
                val decodeElementIndex: Int = beginStructure.decodeElementIndex(descriptor)
                // -1 is the decoder's done marker, and any index other than 0 or 1 throws
                // UnknownFieldException.
                if (decodeElementIndex == -1) {
                    reading = false
                } else if (decodeElementIndex != 0) {
                    if (decodeElementIndex != 1) {
                        throw UnknownFieldException(decodeElementIndex)
                    }
                    // This element sets bit 2. The earlier decoded value is passed back as
                    // previousValue, so a repeated key is decoded with the first result available.
                    decodedFlags = beginStructure.decodeSerializableElement(
                        descriptor,
                        1,
                        FeatureFlagsSerializer.INSTANCE,
                        decodedFlags,
                    ) as FeatureFlags?
                    mask = mask or 2
                } else {
                    // This element sets bit 1. For example, input with only featureFlags leaves
                    // the mask at 2, so the check after endStructure throws.
                    decodedUrl = beginStructure.decodeStringElement(descriptor, 0)
                    mask = mask or 1
                }
            }
            seen = mask
            seenMask = seen
            featureFlags = decodedFlags
            url = decodedUrl
        }
        beginStructure.endStructure(descriptor)
        // Fails with a missing-field error when url is absent, since presence is checked
        // against the mask; a null featureFlags becomes the default.
        if ((seenMask and 1) != 1) {
            throwMissingFieldException(seenMask, 1, descriptor)
        }
        return Eligible(url!!, featureFlags ?: FeatureFlags())
    }

    override fun serialize(
        encoder: Encoder,
        value: Eligible,
    ) {
        val beginStructure: CompositeEncoder = encoder.beginStructure(descriptor)
        beginStructure.encodeStringElement(descriptor, 0, value.url)
        // featureFlags is skipped only when the format does not request defaults and the value
        // equals FeatureFlags(); in that case the output holds url alone.
        if ((!beginStructure.shouldEncodeElementDefault(
                descriptor,
                1,
            )) && value.featureFlags == FeatureFlags()
        ) {
        } else {
            beginStructure.encodeSerializableElement(descriptor, 1, FeatureFlagsSerializer.INSTANCE, value.featureFlags)
        }
        beginStructure.endStructure(descriptor)
    }
}
