/*
 * Analytics event named "link_browser_opened" with no parameters. The empty JSON object is built
 * once at class load and returned for every instance.
 */
package co.gartelor.internal;

import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonObjectBuilder;

public final class BrowserOpened extends co.gartelor.internal.AnalyticsEvent {
    public static final JsonObject parameters = new JsonObjectBuilder().build();

    public BrowserOpened() {
        super("link_browser_opened");
    }

    @Override
    public final JsonObject getParameters() {
        return parameters;
    }

    @Override
    public final String toString() {
        return "BrowserOpened";
    }
}
