/*
 * Encodes and decodes BridgeLinkCompletedResponse values as a one-element structure holding a
 * required linkedAt string at index 0. serialize always writes that element. deserialize reads it
 * either directly or through an index loop, and passes a presence flag of 1 or 0 to the response
 * constructor alongside the string.
 */
package co.gartelor.bridge.internal;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

public final class LinkCompletedResponseSerializer implements GeneratedSerializer {
    /**
     * Initialized before the static block, which hands this instance to the descriptor.
     */
    public static final LinkCompletedResponseSerializer instance = new LinkCompletedResponseSerializer();
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor(
                "co.gartelor.link.bridge.BridgeLinkCompletedResponse", instance, 1);
        // Marked required, and index 0 is the only index the decode loop accepts.
        serialDescriptor.addElement("linkedAt", false);
        descriptor = serialDescriptor;
    }

    @Override
    public final KSerializer[] childSerializers() {
        return new KSerializer[]{StringSerializer.INSTANCE};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        PluginGeneratedSerialDescriptor serialDescriptor = descriptor;
        CompositeDecoder compositeDecoder = decoder.beginStructure(serialDescriptor);
        boolean sequential = compositeDecoder.decodeSequentially();
        // Starts at 1 for the sequential path, where the element is read without checking its
        // index.
        int i = 1;
        String linkedAt = null;
        if (sequential) {
            linkedAt = compositeDecoder.decodeStringElement(serialDescriptor, 0);
        } else {
            // The loop path starts from 0, so an input with no linkedAt ends with flag 0 and a
            // null string.
            i = 0;
            boolean reading = true;
            while (reading) {
                int index = compositeDecoder.decodeElementIndex(serialDescriptor);
                if (index == -1) {
                    reading = false;
                } else {
                    if (index != 0) {
                        // Any index but 0 is rejected with UnknownFieldException, and a repeated
                        // linkedAt keeps the last value read.
                        throw new UnknownFieldException(index);
                    }
                    linkedAt = compositeDecoder.decodeStringElement(serialDescriptor, 0);
                    i = 1;
                }
            }

        }

        // Closes the structure after all reads, so the decoder leaves the object before
        // construction.
        compositeDecoder.endStructure(serialDescriptor);
        return new BridgeLinkCompletedResponse(i, linkedAt);
    }

    @Override // kotlinx.serialization.KSerializer, kotlinx.serialization.SerializationStrategy
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override // kotlinx.serialization.SerializationStrategy
    public final void serialize(Encoder encoder, Object bridgeLinkCompletedResponse) {
        BridgeLinkCompletedResponse value = (BridgeLinkCompletedResponse) bridgeLinkCompletedResponse;
        PluginGeneratedSerialDescriptor serialDescriptor = descriptor;
        CompositeEncoder compositeEncoder = encoder.beginStructure(serialDescriptor);
        // Writes linkedAt without a null or default check, since it is the whole payload.
        compositeEncoder.encodeStringElement(serialDescriptor, 0, value.linkedAt);
        compositeEncoder.endStructure(serialDescriptor);
    }

    @Override // kotlinx.serialization.internal.GeneratedSerializer
    public final KSerializer[] typeParametersSerializers() {
        return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
    }
}
