/*
 * Holds an optional "openinappbrowser" flag, left null when the key is absent.
 */
package io.adn.sdk.internal.data.dto

import kotlinx.serialization.Serializable

@Serializable
internal data class NativeAdExtDto(val openinappbrowser: Boolean? = null)
