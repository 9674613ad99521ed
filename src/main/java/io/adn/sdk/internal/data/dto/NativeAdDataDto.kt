package io.adn.sdk.internal.data.dto

import kotlinx.serialization.Serializable

/**
 * Decoding fails when the "value" key is absent, since it has no default.
 */
@Serializable
internal data class NativeAdDataDto(val value: String)
