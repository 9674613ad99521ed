package co.gartelor.internal;

import kotlinx.serialization.KSerializer;

/**
 * Returns the serializer shared by every BlockedReason.
 */
public final class SerializerCompanion2 {
    public final KSerializer<BlockedReason> serializer() {
        return LinkBlockedSerializer.INSTANCE;
    }
}
