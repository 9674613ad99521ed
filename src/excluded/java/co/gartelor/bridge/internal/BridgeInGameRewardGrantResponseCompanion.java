/*
 * Hands out the single shared serializer for BridgeInGameRewardGrantResponse to the serialization
 * runtime.
 */
package co.gartelor.bridge.internal;

import kotlinx.serialization.KSerializer;

public final class BridgeInGameRewardGrantResponseCompanion {
    public final KSerializer<BridgeInGameRewardGrantResponse> serializer() {
        return BridgeInGameRewardGrantResponseSerializer.INSTANCE;
    }
}
