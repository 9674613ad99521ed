/*
 * Converts RemoteConfigResponse with two optional elements, a linkingStrategy string and an
 * OpportunisticIdCollection. Decoding follows either the sequential path or a keyed loop, tracking
 * seen elements in a bitmask that is passed to the RemoteConfigResponse constructor. Encoding
 * omits each element when it equals its default unless the encoder requests defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package co.gartelor.internal

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

internal object RemoteConfigResponseSerializer : GeneratedSerializer<RemoteConfigResponse> {
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
    serialName = "co.gartelor.link.core.config.RemoteConfigResponse",
    generatedSerializer = RemoteConfigResponseSerializer,
    elementsCount = 2,
  ).apply {
    addElement("linkingStrategy", true)
    addElement("opportunisticIdCollection", true)
  }

  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
    StringSerializer,
    OpportunisticIdCollectionSerializer,
  )

  override fun deserialize(decoder: Decoder): RemoteConfigResponse {
    val descriptorLocal = descriptor
    val decoderLocal = decoder.beginStructure(descriptorLocal)
    var index = 0
    var linkingStrategy = "system_browser"
    var opportunisticIdCollection: OpportunisticIdCollection? = null
    if (decoderLocal.decodeSequentially()) {
      linkingStrategy = decoderLocal.decodeStringElement(descriptorLocal, 0)
      opportunisticIdCollection = decoderLocal.decodeSerializableElement(descriptorLocal, 1, OpportunisticIdCollectionSerializer, null)
      // Sequential input supplies both elements, so both bits are set: 1 + 2 = 3.
      index = 3
    } else {
      var linkingStrategy2 = ""
      var opportunisticIdCollection2: OpportunisticIdCollection? = null
      var loop = true
      while (loop) {
        // Reads keys in any order until -1; linkingStrategy sets bit 1 and
        // opportunisticIdCollection sets bit 2.
        val elementIndex = decoderLocal.decodeElementIndex(descriptorLocal)
        when (elementIndex) {
          -1 -> {
            loop = false
          }
          0 -> {
            linkingStrategy2 = decoderLocal.decodeStringElement(descriptorLocal, 0)
            index = index or 1
          }
          1 -> {
            // The earlier opportunisticIdCollection2 is passed as the old value when the key
            // repeats.
            opportunisticIdCollection2 = decoderLocal.decodeSerializableElement(descriptorLocal, 1, OpportunisticIdCollectionSerializer, opportunisticIdCollection2)
            index = index or 2
          }
          else -> {
            // Indices other than 0 and 1 throw UnknownFieldException.
            throw UnknownFieldException(elementIndex)
          }
        }
      }
      linkingStrategy = linkingStrategy2
      opportunisticIdCollection = opportunisticIdCollection2
    }
    decoderLocal.endStructure(descriptorLocal)
    return RemoteConfigResponse(
      index,
      linkingStrategy,
      opportunisticIdCollection,
    )
  }

  override fun serialize(encoder: Encoder, value: RemoteConfigResponse) {
    val descriptorLocal = descriptor
    val encoderLocal = encoder.beginStructure(descriptorLocal)
    // The literal "system_browser" matches the initial value in deserialize; any other strategy is
    // always written.
    if (encoderLocal.shouldEncodeElementDefault(descriptorLocal, 0) || value.linkingStrategy != "system_browser") {
      encoderLocal.encodeStringElement(descriptorLocal, 0, value.linkingStrategy)
    }
    // Equality is checked against a newly constructed OpportunisticIdCollection(), so the outcome
    // depends on that class's equals; a null value is never equal to it and is written.
    if (encoderLocal.shouldEncodeElementDefault(descriptorLocal, 1) || value.opportunisticIdCollection != OpportunisticIdCollection()) {
      encoderLocal.encodeSerializableElement(descriptorLocal, 1, OpportunisticIdCollectionSerializer, value.opportunisticIdCollection)
    }
    encoderLocal.endStructure(descriptorLocal)
  }
}
