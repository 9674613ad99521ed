package co.gartelor.internal;

import kotlinx.serialization.json.JsonObject;

/**
 * Each subclass fixes its event name through this constructor and supplies its own parameters.
 */
public abstract class TrackingEvent {
    public final String eventName;

    public TrackingEvent(String eventName) {
        this.eventName = eventName;
    }

    public abstract JsonObject getParameters();
}
