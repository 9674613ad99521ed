/*
 * Returns the shared LinkAccountErrorResponse serializer singleton as a KSerializer.
 */
package co.gartelor.internal;

import kotlinx.serialization.KSerializer;

public final class LinkAccountErrorResponseCompanion {
    public final KSerializer<LinkAccountErrorResponse> serializer() {
        return LinkAccountErrorResponseSerializer.INSTANCE;
    }
}
