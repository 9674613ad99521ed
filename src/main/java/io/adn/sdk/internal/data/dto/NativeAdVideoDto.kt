/*
 * Kotlinx-serializable video asset holding a non-null vasttag string and nullable extension data.
 */
package io.adn.sdk.internal.data.dto

import kotlinx.serialization.Serializable

@Serializable
internal data class NativeAdVideoDto(
    val vasttag: String,
    val ext: NativeAdAssetExtDto?
)
