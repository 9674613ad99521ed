/*
 * Returns the shared MessagesEnvelope serializer singleton as a KSerializer.
 */
package co.gartelor.internal;

import kotlinx.serialization.KSerializer;

public final class MessagesEnvelopeCompanion {
    public final KSerializer<MessagesEnvelope> serializer() {
        return MessagesEnvelopeSerializer.INSTANCE;
    }
}
