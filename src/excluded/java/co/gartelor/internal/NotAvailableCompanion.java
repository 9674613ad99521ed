/*
 * Returns the shared NotAvailable serializer singleton as a KSerializer.
 */
package co.gartelor.internal;

import kotlinx.serialization.KSerializer;

public final class NotAvailableCompanion {
    public final KSerializer<NotAvailable> serializer() {
        return NotAvailableSerializer.INSTANCE;
    }
}
