/*
 * Serializes OpportunisticIdCollection as a JSON object with the two boolean flags. It reads the
 * whole JSON element and picks the fields itself, instead of decoding elements through the
 * descriptor.
 */
package co.gartelor.internal

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/**
 * Wire-tolerant serializer for [OpportunisticIdCollection]. Missing or non-boolean fields default
 * to `true` instead of failing.
 */
internal object OpportunisticIdCollectionSerializer : KSerializer<OpportunisticIdCollection> {
    /**
     * The descriptor declares no elements, because decoding and encoding go through JsonElement
     * directly.
     */
    @OptIn(ExperimentalSerializationApi::class)
    override val descriptor = buildClassSerialDescriptor("OpportunisticIdCollection")

    override fun deserialize(decoder: Decoder): OpportunisticIdCollection {
        // Works only with JSON formats: other decoders fail the JsonDecoder cast, and a non-object
        // payload makes jsonObject throw.
        val json = (decoder as JsonDecoder).decodeJsonElement().jsonObject
        // Example: `false` gives false; the string `"false"` is dropped by takeUnless, giving
        // true; `null` or `0` gives a null booleanOrNull, giving true.
        val advertisingIds = (json["advertisingIds"] as? JsonPrimitive)?.takeUnless { it.isString }?.booleanOrNull ?: true
        val vendorIds = (json["vendorIds"] as? JsonPrimitive)?.takeUnless { it.isString }?.booleanOrNull ?: true
        return OpportunisticIdCollection(advertisingIds = advertisingIds, vendorIds = vendorIds)
    }

    override fun serialize(encoder: Encoder, value: OpportunisticIdCollection) {
        (encoder as JsonEncoder).encodeJsonElement(
            buildJsonObject {
                // Both flags are always written, even when they hold the default true.
                put("advertisingIds", value.advertisingIds)
                put("vendorIds", value.vendorIds)
            }
        )
    }
}
