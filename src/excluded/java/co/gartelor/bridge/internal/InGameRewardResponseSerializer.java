/*
 * Converts BridgeInGameRewardResponse values to and from any kotlinx.serialization format as a
 * two-element structure, with a double amount at index 0 and a string code at index 1. The static
 * descriptor fixes those names and indices, and serialize, deserialize and childSerializers all
 * address elements by the same indices, so the three must change together. Decoding records which
 * elements it actually read as a bit mask and passes that mask to the response constructor with
 * the values.
 */
package co.gartelor.bridge.internal;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.DoubleSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

public final class InGameRewardResponseSerializer implements GeneratedSerializer {
    /**
     * Must be declared before the static block, because the descriptor built there takes this
     * instance and static fields initialize in text order.
     */
    public static final InGameRewardResponseSerializer instance = new InGameRewardResponseSerializer();
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor(
                "co.gartelor.link.bridge.BridgeInGameRewardResponse", instance, 2);
        // Both elements are marked not optional, and the order of addElement calls sets their
        // indices.
        serialDescriptor.addElement("amount", false);
        serialDescriptor.addElement("code", false);
        descriptor = serialDescriptor;
    }

    @Override
    public final KSerializer[] childSerializers() {
        return new KSerializer[]{DoubleSerializer.INSTANCE, StringSerializer.INSTANCE};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        PluginGeneratedSerialDescriptor serialDescriptor = descriptor;
        CompositeDecoder compositeDecoder = decoder.beginStructure(serialDescriptor);
        String code;
        double amount;
        int i;
        // A sequential decoder hands over elements in index order with no index lookup, so both
        // are read and the mask is 3, with bits 1 and 2 set for both elements.
        if (compositeDecoder.decodeSequentially()) {
            amount = compositeDecoder.decodeDoubleElement(serialDescriptor, 0);
            code = compositeDecoder.decodeStringElement(serialDescriptor, 1);
            i = 3;
        } else {
            i = 0;
            boolean reading = true;
            // These are the defaults for elements the input leaves out; for example, input holding
            // only code yields amount 0.0 and mask 2.
            amount = 0.0;
            code = null;
            while (reading) {
                int index = compositeDecoder.decodeElementIndex(serialDescriptor);
                // -1 is the decoder's end-of-structure marker. Any index other than 0 or 1 throws
                // UnknownFieldException, and a repeated element overwrites the earlier value while
                // its bit stays set.
                if (index != -1) {
                    if (index != 0) {
                        if (index != 1) {
                            throw new UnknownFieldException(index);
                        }
                        code = compositeDecoder.decodeStringElement(serialDescriptor, 1);
                        i |= 2;
                    } else {
                        amount = compositeDecoder.decodeDoubleElement(serialDescriptor, 0);
                        i |= 1;
                    }
                } else {
                    reading = false;
                }

            }

        }

        // The structure is closed only after the loop, so the decoder is positioned past this
        // object before the response is built.
        compositeDecoder.endStructure(serialDescriptor);
        return new BridgeInGameRewardResponse(i, amount, code);
    }

    @Override // kotlinx.serialization.KSerializer, kotlinx.serialization.SerializationStrategy
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override // kotlinx.serialization.SerializationStrategy
    public final void serialize(Encoder encoder, Object bridgeInGameRewardResponse) {
        BridgeInGameRewardResponse value = (BridgeInGameRewardResponse) bridgeInGameRewardResponse;
        PluginGeneratedSerialDescriptor serialDescriptor = descriptor;
        CompositeEncoder compositeEncoder = encoder.beginStructure(serialDescriptor);
        compositeEncoder.encodeDoubleElement(serialDescriptor, 0, value.amount);
        compositeEncoder.encodeStringElement(serialDescriptor, 1, value.code);
        compositeEncoder.endStructure(serialDescriptor);
    }

    @Override // kotlinx.serialization.internal.GeneratedSerializer
    public final KSerializer[] typeParametersSerializers() {
        return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
    }
}
