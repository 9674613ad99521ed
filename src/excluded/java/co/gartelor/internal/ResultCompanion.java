/*
 * Returns the shared LinkedResponseSerializer instance as the kotlinx serializer for Linked
 * values.
 */
package co.gartelor.internal;

import kotlinx.serialization.KSerializer;

public final class ResultCompanion {
    public final KSerializer<Linked> serializer() {
        return LinkedResponseSerializer.instance;
    }
}
