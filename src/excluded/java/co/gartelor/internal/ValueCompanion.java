/*
 * Returns the shared EligibleResponseSerializer instance as the kotlinx serializer for Eligible
 * values.
 */
package co.gartelor.internal;

import kotlinx.serialization.KSerializer;

public final class ValueCompanion {
    public final KSerializer<Eligible> serializer() {
        return EligibleResponseSerializer.instance;
    }
}
