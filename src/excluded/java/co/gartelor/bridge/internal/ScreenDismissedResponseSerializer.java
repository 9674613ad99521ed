/*
 * Encodes and decodes BridgeScreenDismissedResponse values as three elements: screen and result
 * strings at indices 0 and 1, and a nullable error object at index 2 handled by
 * BridgeErrorResponseSerializer. The descriptor marks all three as required, so error is always
 * written, as null when absent, rather than skipped. deserialize builds a presence mask with bits
 * 1, 2 and 4 for the three elements and passes it to the constructor with the decoded values.
 */
package co.gartelor.bridge.internal;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

public final class ScreenDismissedResponseSerializer implements GeneratedSerializer {
    /**
     * Declared ahead of the static block that passes this instance to the descriptor.
     */
    public static final ScreenDismissedResponseSerializer instance = new ScreenDismissedResponseSerializer();
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor(
                "co.gartelor.link.bridge.BridgeScreenDismissedResponse", instance, 3);
        serialDescriptor.addElement("screen", false);
        serialDescriptor.addElement("result", false);
        // error is required even though its value may be null, because nullability and optionality
        // are separate settings here.
        serialDescriptor.addElement("error", false);
        descriptor = serialDescriptor;
    }

    @Override
    public final KSerializer[] childSerializers() {
        // The error slot wraps the nested serializer as nullable, and the array order matches
        // indices 0, 1 and 2.
        KSerializer nullable = BuiltinSerializersKt.getNullable(BridgeErrorResponseSerializer.instance);
        KSerializer stringSerializer = StringSerializer.INSTANCE;
        return new KSerializer[]{stringSerializer, stringSerializer, nullable};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        PluginGeneratedSerialDescriptor serialDescriptor = descriptor;
        CompositeDecoder compositeDecoder = decoder.beginStructure(serialDescriptor);
        boolean sequential = compositeDecoder.decodeSequentially();
        String screen = null;
        BridgeErrorResponse errorResponse = null;
        int i;
        String result;
        if (sequential) {
            screen = compositeDecoder.decodeStringElement(serialDescriptor, 0);
            String decodedResult = compositeDecoder.decodeStringElement(serialDescriptor, 1);
            errorResponse = compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 2, BridgeErrorResponseSerializer.instance, null);
            // All three elements were read in order, so the mask is 7.
            i = 7;
            result = decodedResult;
        } else {
            i = 0;
            // An int used as a loop flag: nonzero keeps reading, and 0 stops the loop at the -1
            // end marker.
            int reading = 1;
            String decodedResult = null;
            while (reading != 0) {
                int index = compositeDecoder.decodeElementIndex(serialDescriptor);
                if (index != -1) {
                    if (index != 0) {
                        if (index != 1) {
                            // Indices outside 0 to 2 throw UnknownFieldException.
                            if (index != 2) {
                                throw new UnknownFieldException(index);
                            }
                            // Passes the error decoded so far as the previous value. For example,
                            // input with screen and error but no result gives mask 1 | 4 = 5 and a
                            // null result.
                            errorResponse = compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 2, BridgeErrorResponseSerializer.instance, errorResponse);
                            i |= 4;
                        } else {
                            decodedResult = compositeDecoder.decodeStringElement(serialDescriptor, 1);
                            i |= 2;
                        }
                    } else {
                        screen = compositeDecoder.decodeStringElement(serialDescriptor, 0);
                        i |= 1;
                    }
                } else {
                    reading = 0;
                }
            }

            result = decodedResult;
        }
        // Runs after every element is read, so the decoder leaves the object before construction.
        compositeDecoder.endStructure(serialDescriptor);
        return new BridgeScreenDismissedResponse(i, screen, result, errorResponse);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object bridgeScreenDismissedResponse) {
        BridgeScreenDismissedResponse value = (BridgeScreenDismissedResponse) bridgeScreenDismissedResponse;
        PluginGeneratedSerialDescriptor serialDescriptor = descriptor;
        CompositeEncoder compositeEncoder = encoder.beginStructure(serialDescriptor);
        compositeEncoder.encodeStringElement(serialDescriptor, 0, value.screen);
        compositeEncoder.encodeStringElement(serialDescriptor, 1, value.result);
        // Written even when value.error is null, because the descriptor marks it required and no
        // default check is made.
        compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 2, BridgeErrorResponseSerializer.instance, value.error);
        compositeEncoder.endStructure(serialDescriptor);
    }

    @Override
    public final KSerializer[] typeParametersSerializers() {
        return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
    }
}
