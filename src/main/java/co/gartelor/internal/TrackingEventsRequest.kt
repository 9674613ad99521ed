/*
 * Serializable request body carrying the tracking events under the `events` key.
 */
package co.gartelor.internal

import kotlinx.serialization.Serializable

@Serializable
internal data class TrackingEventsRequest(val events: List<TrackingEvent>)
