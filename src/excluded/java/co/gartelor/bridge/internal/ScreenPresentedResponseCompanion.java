/*
 * Returns the shared ScreenPresentedResponseSerializer singleton as the serializer for
 * BridgeScreenPresentedResponse values.
 */
package co.gartelor.bridge.internal;

import kotlinx.serialization.KSerializer;

public final class ScreenPresentedResponseCompanion {
    public final KSerializer<BridgeScreenPresentedResponse> serializer() {
        return ScreenPresentedResponseSerializer.instance;
    }
}
