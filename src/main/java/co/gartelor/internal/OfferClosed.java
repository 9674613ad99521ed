/*
 * Analytics event named "link_offer_closed" with no parameters. It has a shared INSTANCE and one
 * empty JSON object built at class load.
 */
package co.gartelor.internal;

import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonObjectBuilder;

public final class OfferClosed extends co.gartelor.internal.AnalyticsEvent {
    /**
     * INSTANCE is built before parameters is assigned; this works because the constructor never
     * reads parameters.
     */
    public static final OfferClosed INSTANCE = new OfferClosed();

    public static final JsonObject parameters = new JsonObjectBuilder().build();

    public OfferClosed() {
        super("link_offer_closed");
    }

    @Override
    public final JsonObject getParameters() {
        return parameters;
    }

    @Override
    public final String toString() {
        return "OfferClosed";
    }
}
