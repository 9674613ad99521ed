/*
 * Returns the shared OpportunisticIdCollectionSerializer singleton as the kotlinx serializer for
 * OpportunisticIdCollection values.
 */
package co.gartelor.internal;

import kotlinx.serialization.KSerializer;

public final class OpportunisticIdCollectionCompanion {
    public final KSerializer<OpportunisticIdCollection> serializer() {
        return OpportunisticIdCollectionSerializer.INSTANCE;
    }
}
