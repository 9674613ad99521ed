/*
 * Appends one timestamped tracking event to the buffer, dropping the oldest when 500 are held, and
 * returns a new list.
 */
package co.gartelor.internal

import co.gartelor.link.api.warning
import kotlinx.serialization.json.JsonObject

internal class TrackingEventBufferLambda(
    private val tracker: RequestSender,
    private val eventName: String,
    private val payload: JsonObject,
) : Function1<TrackingEventsListDto, TrackingEventsListDto> {
    override operator fun invoke(p1: TrackingEventsListDto): TrackingEventsListDto {
        val mutable = p1.events.toMutableList()
        // Only one event is dropped, so a list of 500 stays at 500 after the add.
        if (mutable.size >= 500) {
            warning(
                tracker.logger,
                "GartelorLink.Tracking",
                "Event buffer full (500), dropping oldest event",
            )
            mutable.removeAt(0)
        }
        mutable.add(
            TrackingEvent(
                eventType = eventName,
                timestamp = System.currentTimeMillis(),
                payload = payload,
            ),
        )
        // The version is carried over unchanged, and the input list is left unmodified.
        val polledData = p1.version
        val logger = TrackingEventsListDto(polledData, mutable)
        return logger
    }
}
