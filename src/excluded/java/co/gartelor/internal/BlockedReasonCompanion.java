/*
 * Returns the shared LinkBlockedSerializer singleton as the kotlinx serializer for BlockedReason
 * values.
 */
package co.gartelor.internal;

import kotlinx.serialization.KSerializer;

public final class BlockedReasonCompanion {
    public final KSerializer<BlockedReason> serializer() {
        return LinkBlockedSerializer.INSTANCE;
    }
}
