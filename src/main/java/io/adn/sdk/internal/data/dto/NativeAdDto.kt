/*
 * Decoding fails without a "native" key, as it has no default.
 */
package io.adn.sdk.internal.data.dto

import kotlinx.serialization.Serializable

@Serializable
internal data class NativeAdDto(val native: NativeAdContentDto)
