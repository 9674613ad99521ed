package co.gartelor.internal

import kotlinx.serialization.Polymorphic
import kotlinx.serialization.Serializable

/**
 * Events are polymorphic, so a serializer module must register each TrackingEventDto subtype. An
 * empty list is the default.
 */
@Serializable
internal data class TrackingEventsListDto(
    val version: Int = 1,
    val events: List<@Polymorphic TrackingEventDto> = listOf(),
)
