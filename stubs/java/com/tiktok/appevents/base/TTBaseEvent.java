// Stand-in for the TikTok Business SDK's custom event (the SDK is not served): a name, an optional
// event id and its properties.
package com.tiktok.appevents.base;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects properties in insertion order through the Builder, then gives a copy of them to an
 * event whose toString prints its name, optional id and properties.
 */
public class TTBaseEvent {
    private final String eventName;
    private final String eventId;
    private final Map<String, Object> properties;

    private TTBaseEvent(String eventName, String eventId, Map<String, Object> properties) {
        this.eventName = eventName;
        this.eventId = eventId;
        this.properties = properties;
    }

    public static Builder newBuilder(String eventName) {
        return new Builder(eventName, null);
    }

    public static Builder newBuilder(String eventName, String eventId) {
        return new Builder(eventName, eventId);
    }

    @Override
    public String toString() {
        return eventName + (eventId == null ? "" : " id=" + eventId) + " " + properties;
    }

    public static class Builder {
        private final String eventName;
        private final String eventId;
        private final Map<String, Object> properties = new LinkedHashMap<>();

        Builder(String eventName, String eventId) {
            this.eventName = eventName;
            this.eventId = eventId;
        }

        public Builder addProperty(String key, Object value) {
            properties.put(key, value);
            return this;
        }

        public TTBaseEvent build() {
            return new TTBaseEvent(eventName, eventId, new LinkedHashMap<>(properties));
        }
    }
}
