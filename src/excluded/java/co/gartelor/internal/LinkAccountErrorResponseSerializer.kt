/*
 * Converts LinkAccountErrorResponse with five elements: an Int statusCode, three Strings and an
 * optional errors list. Decoding reads all five in order on the sequential path, or loops over
 * keys in any order and records each one seen in a bitmask. That bitmask goes to the
 * LinkAccountErrorResponse constructor with the values. Encoding always writes the four required
 * fields and writes errors only when defaults are requested or the list is not empty.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")
@file:OptIn(InternalSerializationApi::class)

package co.gartelor.internal

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

internal object LinkAccountErrorResponseSerializer : GeneratedSerializer<LinkAccountErrorResponse> {
  /**
   * Element indices 0–4 here must match the order used in childSerializers, deserialize and
   * serialize; only errors (index 4) is marked optional.
   */
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
    serialName = "co.gartelor.link.core.networking.LinkAccountErrorResponse",
    generatedSerializer = LinkAccountErrorResponseSerializer,
    elementsCount = 5,
  ).apply {
    addElement("statusCode", false)
    addElement("timestamp", false)
    addElement("path", false)
    addElement("message", false)
    addElement("errors", true)
  }

  /**
   * Returns serializers in element order; the errors entry is read from index 4 of the shared
   * generatedSerializers array rather than built here.
   */
  override fun childSerializers(): Array<KSerializer<*>> {
    val generatedSerializers = LinkAccountErrorResponse.generatedSerializers
    return arrayOf(
      IntSerializer,
      StringSerializer,
      StringSerializer,
      StringSerializer,
      generatedSerializers[4].value,
    )
  }

  override fun deserialize(decoder: Decoder): LinkAccountErrorResponse {
    val descriptorLocal = descriptor
    val decoderLocal = decoder.beginStructure(descriptorLocal)
    val generatedSerializers = LinkAccountErrorResponse.generatedSerializers
    var index = 0
    var statusCode = 0
    var timestamp = ""
    var path = ""
    var message = ""
    var errors: List<String>? = null
    // When the decoder reports sequential input, every element is read once in index order, so the
    // mask is set to 31, i.e. bits 1+2+4+8+16 for all five elements.
    if (decoderLocal.decodeSequentially()) {
      statusCode = decoderLocal.decodeIntElement(descriptorLocal, 0)
      timestamp = decoderLocal.decodeStringElement(descriptorLocal, 1)
      path = decoderLocal.decodeStringElement(descriptorLocal, 2)
      message = decoderLocal.decodeStringElement(descriptorLocal, 3)
      errors = decoderLocal.decodeSerializableElement(descriptorLocal, 4, generatedSerializers[4].value as DeserializationStrategy<List<String>>, null)
      index = 31
    } else {
      var index2 = 0
      var statusCode2 = 0
      var timestamp2 = ""
      var path2 = ""
      var message2 = ""
      var errors2: List<String>? = null
      var loop = true
      while (loop) {
        // Loops until decodeElementIndex returns -1; each known index decodes its field and sets
        // bit 1 shl index, e.g. path (2) sets 4.
        val elementIndex = decoderLocal.decodeElementIndex(descriptorLocal)
        when (elementIndex) {
          -1 -> {
            loop = false
          }
          0 -> {
            statusCode2 = decoderLocal.decodeIntElement(descriptorLocal, 0)
            index2 = index2 or 1
          }
          1 -> {
            timestamp2 = decoderLocal.decodeStringElement(descriptorLocal, 1)
            index2 = index2 or 2
          }
          2 -> {
            path2 = decoderLocal.decodeStringElement(descriptorLocal, 2)
            index2 = index2 or 4
          }
          3 -> {
            message2 = decoderLocal.decodeStringElement(descriptorLocal, 3)
            index2 = index2 or 8
          }
          4 -> {
            // Passes the previously decoded errors2 as the old value, so a repeated errors key is
            // decoded with the earlier list available to the serializer.
            errors2 = decoderLocal.decodeSerializableElement(descriptorLocal, 4, generatedSerializers[4].value as DeserializationStrategy<List<String>>, errors2)
            index2 = index2 or 16
          }
          else -> {
            // Any index outside 0–4 aborts decoding with UnknownFieldException.
            throw UnknownFieldException(elementIndex)
          }
        }
      }
      statusCode = statusCode2
      index = index2
      timestamp = timestamp2
      path = path2
      message = message2
      errors = errors2
    }
    decoderLocal.endStructure(descriptorLocal)
    return LinkAccountErrorResponse(
      index,
      statusCode,
      timestamp,
      path,
      message,
      errors,
    )
  }

  override fun serialize(encoder: Encoder, value: LinkAccountErrorResponse) {
    val descriptorLocal = descriptor
    val encoderLocal = encoder.beginStructure(descriptorLocal)
    val generatedSerializers = LinkAccountErrorResponse.generatedSerializers
    encoderLocal.encodeIntElement(descriptorLocal, 0, value.statusCode)
    encoderLocal.encodeStringElement(descriptorLocal, 1, value.timestamp)
    encoderLocal.encodeStringElement(descriptorLocal, 2, value.path)
    encoderLocal.encodeStringElement(descriptorLocal, 3, value.message)
    // Since the comparison is with an empty list, a null errors value counts as different and is
    // written, while an empty list is skipped unless defaults are requested.
    if (encoderLocal.shouldEncodeElementDefault(descriptorLocal, 4) || value.errors != emptyList<Any>()) {
      encoderLocal.encodeSerializableElement(descriptorLocal, 4, generatedSerializers[4].value as SerializationStrategy<List<String>>, value.errors)
    }
    encoderLocal.endStructure(descriptorLocal)
  }
}
