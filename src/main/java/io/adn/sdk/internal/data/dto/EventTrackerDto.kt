/*
 * Serializable tracker entry with nullable integer event and method codes, URL and verification
 * resource.
 */
package io.adn.sdk.internal.data.dto

import kotlinx.serialization.Serializable

@Serializable
internal data class EventTrackerDto(
    val event: Int?,
    val method: Int?,
    val url: String?,
    val ext: AdMeasurementVerificationResourceDto?,
)
