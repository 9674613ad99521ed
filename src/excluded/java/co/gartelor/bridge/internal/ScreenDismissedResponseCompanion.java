/*
 * Returns the shared ScreenDismissedResponseSerializer singleton as the serializer for
 * BridgeScreenDismissedResponse values.
 */
package co.gartelor.bridge.internal;

import kotlinx.serialization.KSerializer;

public final class ScreenDismissedResponseCompanion {
    public final KSerializer<BridgeScreenDismissedResponse> serializer() {
        return ScreenDismissedResponseSerializer.instance;
    }
}
