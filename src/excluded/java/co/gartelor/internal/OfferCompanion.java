/*
 * Returns the shared OfferSerializer instance as the kotlinx serializer for Offer values.
 */
package co.gartelor.internal;

import kotlinx.serialization.KSerializer;

public final class OfferCompanion {
    public final KSerializer<Offer> serializer() {
        return OfferSerializer.instance;
    }
}
