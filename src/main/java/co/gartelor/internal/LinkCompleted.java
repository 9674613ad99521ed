/*
 * Analytics event named "link_completed" with no parameters. The empty JSON object is built once
 * at class load and returned for every instance.
 */
package co.gartelor.internal;

import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonObjectBuilder;

public final class LinkCompleted extends co.gartelor.internal.AnalyticsEvent {
    public static final JsonObject parameters = new JsonObjectBuilder().build();

    public LinkCompleted() {
        super("link_completed");
    }

    @Override
    public final JsonObject getParameters() {
        return parameters;
    }

    @Override
    public final String toString() {
        return "LinkCompleted";
    }
}
