/*
 * Hands out BridgeErrorResponseSerializer's shared instance as the serializer for
 * BridgeErrorResponse.
 */
package co.gartelor.bridge.internal;

import kotlinx.serialization.KSerializer;

public final class BridgeResponseCompanion {
    public final KSerializer<BridgeErrorResponse> serializer() {
        return BridgeErrorResponseSerializer.INSTANCE;
    }
}
