/*
 * Returns the shared LinkAvailabilityResponseSerializer singleton as the kotlinx serializer for
 * Data values.
 */
package co.gartelor.internal;

import kotlinx.serialization.KSerializer;

public final class DataCompanion {
    public final KSerializer<Data> serializer() {
        return LinkAvailabilityResponseSerializer.INSTANCE;
    }
}
