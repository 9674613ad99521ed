/*
 * Decodes JSON strings into any requested type through one shared Json configuration that skips
 * unknown keys and coerces unusable input values to property defaults. Six Unreal model enum types
 * are registered as contextual serializers that read and write integer ordinals instead of names.
 */
package com.usercentrics.sdk.unreal

import com.usercentrics.sdk.unreal.model.UnrealButtonLayoutType
import com.usercentrics.sdk.unreal.model.UnrealButtonType
import com.usercentrics.sdk.unreal.model.UnrealHeaderImageType
import com.usercentrics.sdk.unreal.model.UnrealLegalLinksSettings
import com.usercentrics.sdk.unreal.model.UnrealSectionAlignment
import com.usercentrics.sdk.unreal.model.UnrealUsercentricsLayout
import kotlinx.serialization.KSerializer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class UnrealUIJsonParser {
    val json = Json {
        ignoreUnknownKeys = true
        // For a non-nullable property with a default, an input null is replaced by that default
        // rather than failing.
        coerceInputValues = true
        serializersModule = SerializersModule {
            contextual(
                UnrealUsercentricsLayout::class,
                unrealSerializerEnum()
            )
            contextual(UnrealSectionAlignment::class, unrealSerializerEnum())
            contextual(
                UnrealHeaderImageType::class,
                unrealSerializerEnum()
            )
            contextual(
                UnrealButtonLayoutType::class,
                unrealSerializerEnum()
            )
            contextual(UnrealButtonType::class, unrealSerializerEnum())
            contextual(
                UnrealLegalLinksSettings::class,
                unrealSerializerEnum()
            )
        }
    }

    // Enums are exchanged as their ordinal values
    private inline fun <reified T : Enum<T>> unrealSerializerEnum() =
        object : KSerializer<T> {
            // Declared as an INT primitive named after the enum's simple class name, matching the
            // ordinal encoding.
            override val descriptor: SerialDescriptor =
                PrimitiveSerialDescriptor(T::class.simpleName.toString(), PrimitiveKind.INT)

            override fun deserialize(decoder: Decoder): T {
                val x = decoder.decodeInt()
                // An out-of-range ordinal, such as 3 for a three-constant enum or any negative
                // value, throws an index exception.
                return enumValues<T>()[x]
            }

            override fun serialize(encoder: Encoder, value: T) {
                encoder.encodeInt(value.ordinal)
            }
        }

    /**
     * Because this is public and inline, it can only use public members, which is why json is
     * public.
     */
    inline fun <reified T> decodeFromString(str: String): T {
        return json.decodeFromString<T>(str)
    }
}
