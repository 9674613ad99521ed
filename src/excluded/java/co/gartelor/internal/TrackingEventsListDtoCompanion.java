/*
 * Returns the shared TrackingEventsListDto serializer singleton as a KSerializer.
 */
package co.gartelor.internal;

import kotlinx.serialization.KSerializer;

public final class TrackingEventsListDtoCompanion {
    public final KSerializer<TrackingEventsListDto> serializer() {
        return TrackingEventsListDtoSerializer.INSTANCE;
    }
}
