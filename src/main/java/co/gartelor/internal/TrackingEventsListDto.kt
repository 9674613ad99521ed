package co.gartelor.internal

import kotlinx.serialization.Serializable

/**
 * The queued tracking events, in the order they were added. An empty list is the default.
 */
@Serializable
internal data class TrackingEventsListDto(
    val version: Int = 1,
    val events: List<TrackingEvent> = listOf(),
)
