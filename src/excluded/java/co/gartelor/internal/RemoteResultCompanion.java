/*
 * Returns the TrackingEventSerializer singleton, typed as KSerializer of TrackingEvent.
 */
package co.gartelor.internal;

import kotlinx.serialization.KSerializer;

public final class RemoteResultCompanion {
    public final KSerializer<TrackingEvent> serializer() {
        return TrackingEventSerializer.INSTANCE;
    }
}
