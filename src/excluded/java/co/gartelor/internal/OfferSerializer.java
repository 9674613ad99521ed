/*
 * Converts Offer values to and from any kotlinx serialization format as a two-element structure: a
 * long "id" at index 0 and a string "token" at index 1. The static block creates the single
 * instance and its descriptor, and deserialize and serialize both walk that descriptor by index.
 * Decoding records which elements arrived in a bitmask and passes the mask with the values to the
 * Offer constructor.
 */
package co.gartelor.internal;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

public final class OfferSerializer implements GeneratedSerializer {
    public static final OfferSerializer instance;

    public static final PluginGeneratedSerialDescriptor descriptor;

    @Override
    public KSerializer[] childSerializers() {
        return new KSerializer[]{LongSerializer.INSTANCE, StringSerializer.INSTANCE};
    }

    @Override
    public Object deserialize(Decoder decoder) {
        SerialDescriptor serialDescriptor = this.getDescriptor();
        CompositeDecoder compositeDecoder = decoder.beginStructure(serialDescriptor);
        long id = 0L;
        String token = null;
        boolean decoding = true;
        // Bit 0 marks id as read and bit 1 marks token as read, so input holding only token gives
        // 2.
        int seen = 0;
        if (compositeDecoder.decodeSequentially()) {
            id = compositeDecoder.decodeLongElement(this.getDescriptor(), 0);
            token = compositeDecoder.decodeStringElement(this.getDescriptor(), 1);
            // In sequential mode both elements are read in index order, so both bits are set: 1 |
            // 2 = 3.
            seen = 3;
        } else {
            while (decoding) {
                int index = compositeDecoder.decodeElementIndex(this.getDescriptor());
                switch (index) {
                    // -1 is the end-of-structure index, returned once no elements remain.
                    case -1:
                        decoding = false;
                        break;
                    case 0:
                        id = compositeDecoder.decodeLongElement(this.getDescriptor(), 0);
                        seen |= 1;
                        break;
                    case 1:
                        token = compositeDecoder.decodeStringElement(this.getDescriptor(), 1);
                        seen |= 2;
                        break;
                    default:
                        // Any index the descriptor does not declare is rejected rather than
                        // skipped.
                        throw new UnknownFieldException(index);
                }
            }
        }

        // endStructure closes the structure opened by beginStructure and must come after the last
        // element is read.
        compositeDecoder.endStructure(this.getDescriptor());
        return new Offer(seen, id, token);
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
        Offer offer = (Offer) value;
        SerialDescriptor serialDescriptor = this.getDescriptor();
        CompositeEncoder compositeEncoder = encoder.beginStructure(serialDescriptor);
        // Both elements are written every time, in descriptor index order.
        compositeEncoder.encodeLongElement(serialDescriptor, 0, offer.id);
        compositeEncoder.encodeStringElement(serialDescriptor, 1, offer.token);
        compositeEncoder.endStructure(serialDescriptor);
    }

    @Override
    public KSerializer[] typeParametersSerializers() {
        return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
    }

    static {
        OfferSerializer serializer = new OfferSerializer();
        instance = serializer;
        PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("co.gartelor.link.linking.availability.Offer", serializer, 2);
        // Passing false declares each element non-optional.
        serialDescriptor.addElement("id", false);
        serialDescriptor.addElement("token", false);
        descriptor = serialDescriptor;
    }
}
