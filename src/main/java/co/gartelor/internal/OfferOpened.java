/*
 * Analytics event named "link_offer_opened" with no parameters. It has a shared INSTANCE and one
 * empty JSON object built at class load.
 */
package co.gartelor.internal;

import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonObjectBuilder;

public final class OfferOpened extends co.gartelor.internal.AnalyticsEvent {
    /**
     * INSTANCE is built before parameters is assigned; this works because the constructor never
     * reads parameters.
     */
    public static final OfferOpened INSTANCE = new OfferOpened();

    public static final JsonObject parameters = new JsonObjectBuilder().build();

    public OfferOpened() {
        super("link_offer_opened");
    }

    @Override
    public final JsonObject getParameters() {
        return parameters;
    }

    @Override
    public final String toString() {
        return "OfferOpened";
    }
}
