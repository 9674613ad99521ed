/*
 * Returns the shared InitializeRequestSerializer singleton as the serializer for
 * BridgeInitializeRequest values.
 */
package co.gartelor.bridge.internal;

import kotlinx.serialization.KSerializer;

public final class InitializeRequestCompanion {
    public final KSerializer<BridgeInitializeRequest> serializer() {
        return InitializeRequestSerializer.instance;
    }
}
