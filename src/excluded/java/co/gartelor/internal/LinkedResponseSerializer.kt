/*
 * Reads and writes LinkAvailabilityResponse.Linked as a five-field structure: linkedAt and offer
 * are required, and featureFlags, rewardHubUrl and offerUrl are optional. The descriptor fixes
 * each field's index, which deserialize and serialize use through the matching child serializers.
 * On read, a bitmask records which fields arrived. The required ones are checked before the object
 * is built. Absent optional fields fall back to FeatureFlags() or null.
 */
package co.gartelor.internal

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

object LinkedResponseSerializer :
    GeneratedSerializer<LinkAvailabilityResponse.Linked> {
    /**
     * Element order here sets the indices 0 to 4 used below, so reordering these lines changes
     * which field each index decodes into.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "co.gartelor.link.linking.availability.LinkAvailabilityResponse.Linked",
        this,
        5,
    ).apply {
        addElement("linkedAt", isOptional = false)
        addElement("featureFlags", isOptional = true)
        addElement("offer", isOptional = false)
        addElement("rewardHubUrl", isOptional = true)
        addElement("offerUrl", isOptional = true)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            String.serializer(),
            FeatureFlagsSerializer.INSTANCE,
            OfferSerializer,
            String.serializer().nullable,
            String.serializer().nullable,
        )
    }

    override fun deserialize(decoder: Decoder): LinkAvailabilityResponse.Linked {
        val descriptor = this.descriptor
        val dec = decoder.beginStructure(descriptor)
        // Bit per field: linkedAt 1, featureFlags 2, offer 4, rewardHubUrl 8, offerUrl 16.
        var seen = 0
        var linkedAt: String? = null

        var featureFlags: FeatureFlags? = null
        var offer: Offer? = null
        var rewardHubUrl: String? = null
        var offerUrl: String? = null
        // A sequential decoder reads every element in index order with no index lookups, so all
        // five count as present and seen becomes 31, the sum of every bit.
        if (dec.decodeSequentially()) {
            linkedAt = dec.decodeStringElement(descriptor, 0)
            featureFlags = dec.decodeSerializableElement(descriptor, 1, FeatureFlagsSerializer.INSTANCE, featureFlags)
            offer = dec.decodeSerializableElement(descriptor, 2, OfferSerializer, offer)
            rewardHubUrl = dec.decodeNullableSerializableElement(descriptor, 3, String.serializer(), rewardHubUrl)
            offerUrl = dec.decodeNullableSerializableElement(descriptor, 4, String.serializer(), offerUrl)
            seen = 31
        } else {
            var keepGoing = true
            while (keepGoing) {
                // A repeated key simply overwrites the earlier value, since the prior value is
                // passed back in and the bit is set again.
                when (val presenter = dec.decodeElementIndex(descriptor)) {
                    -1 -> {
                        keepGoing = false
                    }
                    0 -> {
                        linkedAt = dec.decodeStringElement(descriptor, 0)
                        seen = seen or 1
                    }
                    1 -> {
                        featureFlags = dec.decodeSerializableElement(descriptor, 1, FeatureFlagsSerializer.INSTANCE, featureFlags)
                        seen = seen or 2
                    }
                    2 -> {
                        offer = dec.decodeSerializableElement(descriptor, 2, OfferSerializer, offer)
                        seen = seen or 4
                    }
                    3 -> {
                        rewardHubUrl = dec.decodeNullableSerializableElement(descriptor, 3, String.serializer(), rewardHubUrl)
                        seen = seen or 8
                    }
                    4 -> {
                        offerUrl = dec.decodeNullableSerializableElement(descriptor, 4, String.serializer(), offerUrl)
                        seen = seen or 16
                    }
                    else -> {
                        // Any index outside 0 to 4 fails decoding instead of being skipped.
                        throw UnknownFieldException(presenter)
                    }
                }
            }
        }
        // endStructure comes before the required-field check, so the whole object has been
        // consumed even when the check then throws.
        dec.endStructure(descriptor)
        // linkedAt and offer are required
        if ((seen and 5) != 5) {
            // Example: input with only linkedAt and featureFlags gives seen 3, and 3 and 5 is 1,
            // not 5, so this throws for the missing offer.
            throwMissingFieldException(seen, 5, descriptor)
        }
        // The double-bang reads cannot fail here because mask 5 has already confirmed linkedAt and
        // offer were set.
        return LinkAvailabilityResponse.Linked(linkedAt!!, featureFlags ?: FeatureFlags(), offer!!, rewardHubUrl, offerUrl)
    }

    override fun serialize(encoder: Encoder, value: LinkAvailabilityResponse.Linked) {
        val desc = descriptor
        val enc = encoder.beginStructure(desc)
        enc.encodeStringElement(desc, 0, value.linkedAt)
        // featureFlags is written only when the encoder asks for defaults or the value differs
        // from a fresh FeatureFlags(), which keeps the output symmetric with the default applied
        // on read.
        if (enc.shouldEncodeElementDefault(desc, 1) || value.featureFlags != FeatureFlags()) {
            enc.encodeSerializableElement(desc, 1, FeatureFlagsSerializer.INSTANCE, value.featureFlags)
        }
        enc.encodeSerializableElement(desc, 2, OfferSerializer, value.offer)
        // Null URLs are left out unless defaults are requested; on read, the missing field comes
        // back as null.
        if (enc.shouldEncodeElementDefault(desc, 3) || value.rewardHubUrl != null) {
            enc.encodeNullableSerializableElement(desc, 3, String.serializer(), value.rewardHubUrl)
        }
        if (enc.shouldEncodeElementDefault(desc, 4) || value.offerUrl != null) {
            enc.encodeNullableSerializableElement(desc, 4, String.serializer(), value.offerUrl)
        }
        enc.endStructure(desc)
    }
}
