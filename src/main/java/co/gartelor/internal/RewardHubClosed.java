/*
 * Analytics event named "link_reward_hub_closed" with no parameters. It has a shared INSTANCE and
 * one empty JSON object built once at class load.
 */
package co.gartelor.internal;

import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonObjectBuilder;

public final class RewardHubClosed extends co.gartelor.internal.AnalyticsEvent {
    /**
     * INSTANCE is built before parameters is assigned; this works because the constructor never
     * reads parameters.
     */
    public static final RewardHubClosed INSTANCE = new RewardHubClosed();

    public static final JsonObject parameters = new JsonObjectBuilder().build();

    public RewardHubClosed() {
        super("link_reward_hub_closed");
    }

    @Override
    public final JsonObject getParameters() {
        return parameters;
    }

    @Override
    public final String toString() {
        return "RewardHubClosed";
    }
}
