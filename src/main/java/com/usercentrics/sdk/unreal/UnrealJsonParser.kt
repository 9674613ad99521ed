/*
 * Converts SDK data to and from JSON strings for the Unreal side, with the listed enum types
 * written as integers. One shared Json instance carries a contextual ordinal serializer for each
 * enum, and the decode and encode helpers both delegate to it.
 */
package com.usercentrics.sdk.unreal

import com.usercentrics.sdk.models.common.NetworkMode
import com.usercentrics.sdk.models.common.UsercentricsLoggerLevel
import com.usercentrics.sdk.models.common.UsercentricsVariant
import com.usercentrics.sdk.models.settings.UsercentricsConsentType
import com.usercentrics.sdk.ui.PredefinedUIInteraction
import com.usercentrics.sdk.v2.settings.data.ConsentDisclosureType
import com.usercentrics.sdk.v2.settings.data.PublishedAppPlatform
import com.usercentrics.tcf.core.model.RestrictionType
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encodeToString
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule

class UnrealJsonParser {

  val json: Json = Json {
    serializersModule = SerializersModule {
      // Contextual entries apply only where the serializer is looked up contextually, such as
      // properties marked @Contextual.
      contextual(UsercentricsConsentType::class, unrealSerializerEnum())
      contextual(PredefinedUIInteraction::class, unrealSerializerEnum())
      contextual(UsercentricsLoggerLevel::class, unrealSerializerEnum())
      contextual(RestrictionType::class, unrealSerializerEnum())
      contextual(ConsentDisclosureType::class, unrealSerializerEnum())
      contextual(NetworkMode::class, unrealSerializerEnum())
      contextual(UsercentricsVariant::class, unrealSerializerEnum())
      contextual(PublishedAppPlatform::class, unrealSerializerEnum())
    }
  }

  // Enums travel to and from Unreal as their ordinal values
  @OptIn(ExperimentalSerializationApi::class)
  private inline fun <reified T : Enum<T>> unrealSerializerEnum() = object : KSerializer<T> {
    // Describes the value as a primitive int named after the enum's simple name, for example
    // "NetworkMode".
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
      serialName = T::class.simpleName.toString(), kind = PrimitiveKind.INT)

    // The decoded int indexes the constants, so 2 yields the third one and a value outside the
    // range throws.
    override fun deserialize(decoder: Decoder): T = enumValues<T>()[decoder.decodeInt()]

    // The ordinal follows declaration order, so reordering an enum's constants changes the numbers
    // exchanged with Unreal.
    override fun serialize(encoder: Encoder, value: T) = encoder.encodeInt(value.ordinal)
  }

  /**
   * Being inline and reified, this resolves the serializer for T at each call site.
   */
  inline fun <reified T> decodeFromString(str: String): T = json.decodeFromString(str)

  inline fun <reified T> encodeToString(input: T): String = json.encodeToString(input)
}
