/*
 * Stands in for unrecognised payloads: it reads nothing from the decoder and always returns
 * NotAvailable with status "unknown_status".
 */
package co.gartelor.internal;

import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;

public final class PayloadDeserializer implements DeserializationStrategy<NotAvailable> {
    public static final PayloadDeserializer INSTANCE = new PayloadDeserializer();

    @Override
    public NotAvailable deserialize(Decoder decoder) {
        return new NotAvailable("unknown_status");
    }

    @Override
    public SerialDescriptor getDescriptor() {
        // The descriptor is borrowed from NotAvailable's serializer, so format checks see that
        // type's shape.
        return NotAvailable.Companion.serializer().getDescriptor();
    }
}
