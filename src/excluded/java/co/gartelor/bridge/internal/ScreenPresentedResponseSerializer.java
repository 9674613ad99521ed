/*
 * Encodes and decodes BridgeScreenPresentedResponse values as a one-element structure with a
 * required screen string at index 0. Serialization writes that string unconditionally.
 * Deserialization reads it directly in sequential mode or through an index loop otherwise, and
 * passes a presence flag of 1 or 0 to the response constructor along with the string.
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

public final class ScreenPresentedResponseSerializer implements GeneratedSerializer {
    /**
     * Must precede the static block, whose descriptor constructor receives this instance.
     */
    public static final ScreenPresentedResponseSerializer instance = new ScreenPresentedResponseSerializer();
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor(
                "co.gartelor.link.bridge.BridgeScreenPresentedResponse", instance, 1);
        // Required element; its position sets index 0, which every encode and decode call below
        // uses.
        serialDescriptor.addElement("screen", false);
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
        // Sequential decoding reads screen without an index check, so the flag stays 1.
        int i = 1;
        String screen = null;
        if (sequential) {
            screen = compositeDecoder.decodeStringElement(serialDescriptor, 0);
        } else {
            // Reset to 0, so that an object lacking screen yields flag 0 and a null screen.
            i = 0;
            boolean reading = true;
            while (reading) {
                int index = compositeDecoder.decodeElementIndex(serialDescriptor);
                if (index == -1) {
                    reading = false;
                } else {
                    // Any index other than 0 throws UnknownFieldException, and a repeated screen
                    // keeps the last value read.
                    if (index != 0) {
                        throw new UnknownFieldException(index);
                    }
                    screen = compositeDecoder.decodeStringElement(serialDescriptor, 0);
                    i = 1;
                }
            }

        }

        // Called only after the loop finishes, so the decoder is past this object before
        // construction.
        compositeDecoder.endStructure(serialDescriptor);
        return new BridgeScreenPresentedResponse(i, screen);
    }

    @Override // kotlinx.serialization.KSerializer, kotlinx.serialization.SerializationStrategy
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override // kotlinx.serialization.SerializationStrategy
    public final void serialize(Encoder encoder, Object bridgeScreenPresentedResponse) {
        BridgeScreenPresentedResponse value = (BridgeScreenPresentedResponse) bridgeScreenPresentedResponse;
        PluginGeneratedSerialDescriptor serialDescriptor = descriptor;
        CompositeEncoder compositeEncoder = encoder.beginStructure(serialDescriptor);
        // Written without a null check or a default test.
        compositeEncoder.encodeStringElement(serialDescriptor, 0, value.screen);
        compositeEncoder.endStructure(serialDescriptor);
    }

    @Override // kotlinx.serialization.internal.GeneratedSerializer
    public final KSerializer[] typeParametersSerializers() {
        return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
    }
}
