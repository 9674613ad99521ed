package io.adn.sdk.internal.data.dto

import kotlinx.serialization.Serializable

/**
 * Decoding fails when the "value" key is absent, since it has no default. [type]: 1 the
 * advertiser, 2 the body, 12 the call to action (OpenRTB data asset types).
 */
@Serializable
internal data class NativeAdDataDto(val value: String, val type: Int? = null)
