/*
 * Returns the shared TrackingEventsRequestSerializer instance, referenced by its full name, as the
 * kotlinx serializer for TrackingEventsRequest values.
 */
package co.gartelor.internal;

import kotlinx.serialization.KSerializer;

public final class TrackingEventsRequestCompanion {
    public final KSerializer<TrackingEventsRequest> serializer() {
        return co.gartelor.internal.TrackingEventsRequestSerializer.instance;
    }
}
