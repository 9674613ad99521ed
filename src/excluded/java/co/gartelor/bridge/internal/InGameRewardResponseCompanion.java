/*
 * Hands out the single shared serializer for BridgeInGameRewardResponse values through
 * serializer().
 */
package co.gartelor.bridge.internal;

import kotlinx.serialization.KSerializer;

public final class InGameRewardResponseCompanion {
    public final KSerializer<BridgeInGameRewardResponse> serializer() {
        return InGameRewardResponseSerializer.instance;
    }
}
