/*
 * Analytics event named "link_reward_hub_opened" with no parameters. It has a shared INSTANCE and
 * one empty JSON object built once at class load.
 */
package co.gartelor.internal;

import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonObjectBuilder;

public final class RewardHubOpened extends co.gartelor.internal.AnalyticsEvent {
    /**
     * INSTANCE is built before parameters is assigned; this works because the constructor never
     * reads parameters.
     */
    public static final RewardHubOpened INSTANCE = new RewardHubOpened();

    public static final JsonObject parameters = new JsonObjectBuilder().build();

    public RewardHubOpened() {
        super("link_reward_hub_opened");
    }

    @Override
    public final JsonObject getParameters() {
        return parameters;
    }

    @Override
    public final String toString() {
        return "RewardHubOpened";
    }
}
