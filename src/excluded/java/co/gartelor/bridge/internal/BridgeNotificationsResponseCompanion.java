/*
 * Hands out the single shared serializer for BridgeNotificationsResponse to the serialization
 * runtime.
 */
package co.gartelor.bridge.internal;

import kotlinx.serialization.KSerializer;

public final class BridgeNotificationsResponseCompanion {
    public final KSerializer<BridgeNotificationsResponse> serializer() {
        return BridgeNotificationsResponseSerializer.INSTANCE;
    }
}
