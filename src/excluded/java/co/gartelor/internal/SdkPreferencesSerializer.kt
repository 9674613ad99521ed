/*
 * Converts SdkPreferences with eight elements, all optional and each with a default: an Int
 * version, two Booleans and five Strings. Decoding starts every local at its default, then either
 * reads all eight in order or loops over keys in any order, so any element missing from the input
 * keeps its default. A bitmask of seen elements goes to the SdkPreferences constructor with the
 * values. Encoding skips each element equal to its default unless the encoder asks for defaults,
 * so each default appears once in deserialize and once in serialize and the two must change
 * together.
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
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

internal object SdkPreferencesSerializer : GeneratedSerializer<SdkPreferences> {
  /**
   * Every element is registered as optional, so an empty keyed input decodes to an all-default
   * SdkPreferences with mask 0.
   */
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
    serialName = "co.gartelor.link.core.datastore.SdkPreferences",
    generatedSerializer = SdkPreferencesSerializer,
    elementsCount = 8,
  ).apply {
    addElement("version", true)
    addElement("isLimitAdTracking", true)
    addElement("notificationPollingEnabled", true)
    addElement("messagesToken", true)
    addElement("lastAccountId", true)
    addElement("endpointsBaseUrl", true)
    addElement("apiVersion", true)
    addElement("linkingStrategy", true)
  }

  /**
   * Order follows the descriptor: Int for version, Booleans for indices 1–2, Strings for indices
   * 3–7.
   */
  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
    IntSerializer,
    BooleanSerializer,
    BooleanSerializer,
    StringSerializer,
    StringSerializer,
    StringSerializer,
    StringSerializer,
    StringSerializer,
  )

  override fun deserialize(decoder: Decoder): SdkPreferences {
    val descriptorLocal = descriptor
    val decoderLocal = decoder.beginStructure(descriptorLocal)
    var index = 0
    var version = 1
    var isLimitAdTracking = false
    var notificationPollingEnabled = true
    var messagesToken = ""
    var lastAccountId = ""
    var endpointsBaseUrl = "https://api.example/sdk-api"
    var apiVersion = "v1"
    var linkingStrategy = "system_browser"
    if (decoderLocal.decodeSequentially()) {
      version = decoderLocal.decodeIntElement(descriptorLocal, 0)
      isLimitAdTracking = decoderLocal.decodeBooleanElement(descriptorLocal, 1)
      notificationPollingEnabled = decoderLocal.decodeBooleanElement(descriptorLocal, 2)
      messagesToken = decoderLocal.decodeStringElement(descriptorLocal, 3)
      lastAccountId = decoderLocal.decodeStringElement(descriptorLocal, 4)
      endpointsBaseUrl = decoderLocal.decodeStringElement(descriptorLocal, 5)
      apiVersion = decoderLocal.decodeStringElement(descriptorLocal, 6)
      linkingStrategy = decoderLocal.decodeStringElement(descriptorLocal, 7)
      // All eight elements are present on the sequential path, so every bit 0–7 is set: 255.
      index = 255
    } else {
      var loop = true
      while (loop) {
        // Each key read writes straight into the defaulted local and sets bit 1 shl index; for
        // example apiVersion at index 6 sets 64, and input with only version and apiVersion yields
        // mask 65.
        val elementIndex = decoderLocal.decodeElementIndex(descriptorLocal)
        when (elementIndex) {
          -1 -> {
            loop = false
          }
          0 -> {
            version = decoderLocal.decodeIntElement(descriptorLocal, 0)
            index = index or 1
          }
          1 -> {
            isLimitAdTracking = decoderLocal.decodeBooleanElement(descriptorLocal, 1)
            index = index or 2
          }
          2 -> {
            notificationPollingEnabled = decoderLocal.decodeBooleanElement(descriptorLocal, 2)
            index = index or 4
          }
          3 -> {
            messagesToken = decoderLocal.decodeStringElement(descriptorLocal, 3)
            index = index or 8
          }
          4 -> {
            lastAccountId = decoderLocal.decodeStringElement(descriptorLocal, 4)
            index = index or 16
          }
          5 -> {
            endpointsBaseUrl = decoderLocal.decodeStringElement(descriptorLocal, 5)
            index = index or 32
          }
          6 -> {
            apiVersion = decoderLocal.decodeStringElement(descriptorLocal, 6)
            index = index or 64
          }
          7 -> {
            linkingStrategy = decoderLocal.decodeStringElement(descriptorLocal, 7)
            index = index or 128
          }
          else -> {
            // An index above 7 fails with UnknownFieldException.
            throw UnknownFieldException(elementIndex)
          }
        }
      }
    }
    decoderLocal.endStructure(descriptorLocal)
    // The mask is passed first, ahead of the eight values in element order.
    return SdkPreferences(
      index,
      version,
      isLimitAdTracking,
      notificationPollingEnabled,
      messagesToken,
      lastAccountId,
      endpointsBaseUrl,
      apiVersion,
      linkingStrategy,
    )
  }

  override fun serialize(encoder: Encoder, value: SdkPreferences) {
    val descriptorLocal = descriptor
    val encoderLocal = encoder.beginStructure(descriptorLocal)
    // version is written only if it differs from 1 or defaults are requested.
    if (encoderLocal.shouldEncodeElementDefault(descriptorLocal, 0) || value.version != 1) {
      encoderLocal.encodeIntElement(descriptorLocal, 0, value.version)
    }
    // isLimitAdTracking defaults to false, so only true is written.
    if (encoderLocal.shouldEncodeElementDefault(descriptorLocal, 1) || value.isLimitAdTracking) {
      encoderLocal.encodeBooleanElement(descriptorLocal, 1, value.isLimitAdTracking)
    }
    // notificationPollingEnabled defaults to true, so the check is inverted: only false is
    // written.
    if (encoderLocal.shouldEncodeElementDefault(descriptorLocal, 2) || !value.notificationPollingEnabled) {
      encoderLocal.encodeBooleanElement(descriptorLocal, 2, value.notificationPollingEnabled)
    }
    // Empty tokens and account IDs are omitted, matching the empty-string defaults used when
    // decoding.
    if (encoderLocal.shouldEncodeElementDefault(descriptorLocal, 3) || value.messagesToken != "") {
      encoderLocal.encodeStringElement(descriptorLocal, 3, value.messagesToken)
    }
    if (encoderLocal.shouldEncodeElementDefault(descriptorLocal, 4) || value.lastAccountId != "") {
      encoderLocal.encodeStringElement(descriptorLocal, 4, value.lastAccountId)
    }
    // Compared against the same base URL literal used as the decode default; a changed endpoint is
    // always written.
    if (encoderLocal.shouldEncodeElementDefault(descriptorLocal, 5) || value.endpointsBaseUrl != "https://api.example/sdk-api") {
      encoderLocal.encodeStringElement(descriptorLocal, 5, value.endpointsBaseUrl)
    }
    if (encoderLocal.shouldEncodeElementDefault(descriptorLocal, 6) || value.apiVersion != "v1") {
      encoderLocal.encodeStringElement(descriptorLocal, 6, value.apiVersion)
    }
    if (encoderLocal.shouldEncodeElementDefault(descriptorLocal, 7) || value.linkingStrategy != "system_browser") {
      encoderLocal.encodeStringElement(descriptorLocal, 7, value.linkingStrategy)
    }
    encoderLocal.endStructure(descriptorLocal)
  }
}
