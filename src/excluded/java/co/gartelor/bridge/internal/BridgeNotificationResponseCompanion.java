/*
 * Hands out the single shared serializer for BridgeNotificationResponse to the serialization
 * runtime.
 */
package co.gartelor.bridge.internal;

import kotlinx.serialization.KSerializer;

public final class BridgeNotificationResponseCompanion {
    public final KSerializer<BridgeNotificationResponse> serializer() {
        return BridgeNotificationResponseSerializer.INSTANCE;
    }
}
