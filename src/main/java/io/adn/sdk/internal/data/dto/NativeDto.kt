/*
 * Kotlinx-serializable wrapper carrying a single non-null request string.
 */
package io.adn.sdk.internal.data.dto

import kotlinx.serialization.Serializable

@Serializable
internal data class NativeDto(
    val request: String
)
