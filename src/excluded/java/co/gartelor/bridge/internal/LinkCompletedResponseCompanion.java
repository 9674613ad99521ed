/*
 * Returns the shared LinkCompletedResponseSerializer singleton as the serializer for
 * BridgeLinkCompletedResponse values.
 */
package co.gartelor.bridge.internal;

import kotlinx.serialization.KSerializer;

public final class LinkCompletedResponseCompanion {
    public final KSerializer<BridgeLinkCompletedResponse> serializer() {
        return LinkCompletedResponseSerializer.instance;
    }
}
