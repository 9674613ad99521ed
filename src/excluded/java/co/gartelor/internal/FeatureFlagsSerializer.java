/*
 * Converts FeatureFlags to and from a kotlinx.serialization structure with one boolean element,
 * displayPayoutStructure, at index 0. The static block builds INSTANCE and the descriptor once,
 * and both deserialize and serialize walk that same descriptor. Index 0 must stay the same across
 * addElement, childSerializers and both methods, or fields would be read into or written from the
 * wrong slot.
 */
package co.gartelor.internal;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class FeatureFlagsSerializer implements GeneratedSerializer<FeatureFlags> {
    public static final FeatureFlagsSerializer INSTANCE;
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        FeatureFlagsSerializer featureFlagsSerializer = new FeatureFlagsSerializer();
        INSTANCE = featureFlagsSerializer;
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("co.gartelor.link.linking.availability.FeatureFlags", featureFlagsSerializer, 1);
        // The true argument marks the element optional, so input without it still decodes: the
        // flag stays false and bit 0 of the mask stays clear.
        pluginGeneratedSerialDescriptor.addElement("displayPayoutStructure", true);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public KSerializer<?>[] typeParametersSerializers() {
        return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
    }

    @Override
    public KSerializer<?>[] childSerializers() {
        return new KSerializer[]{BooleanSerializer.INSTANCE};
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public FeatureFlags deserialize(Decoder decoder) {
        int bitMask0;
        PluginGeneratedSerialDescriptor descriptor = FeatureFlagsSerializer.descriptor;
        CompositeDecoder input = decoder.beginStructure(descriptor);
        boolean displayPayoutStructure = false;
        // In sequential mode the format promises every element in order, so index 0 is read
        // directly and the mask is set to 1 without looping.
        if (input.decodeSequentially()) {
            displayPayoutStructure = input.decodeBooleanElement(descriptor, 0);
            bitMask0 = 1;
        } else {
            bitMask0 = 0;
            boolean elementIndex = true;
            while (elementIndex) {
                // An index of -1 ends the structure; any index other than 0 is rejected with
                // UnknownFieldException instead of being skipped.
                int index = input.decodeElementIndex(descriptor);
                if (index != -1) {
                    if (index == 0) {
                        displayPayoutStructure = input.decodeBooleanElement(descriptor, 0);
                        bitMask0 |= 1;
                    } else {
                        throw new UnknownFieldException(index);
                    }
                } else {
                    elementIndex = false;
                }
            }
        }
        input.endStructure(descriptor);
        // The mask records which elements were actually present, so the constructor can tell a
        // decoded false from an absent field.
        return new FeatureFlags(bitMask0, displayPayoutStructure);
    }

    @Override
    public void serialize(Encoder encoder, FeatureFlags value) {
        PluginGeneratedSerialDescriptor descriptor = FeatureFlagsSerializer.descriptor;
        CompositeEncoder output = encoder.beginStructure(descriptor);
        // False is left out unless the format asks for default values to be encoded; for example,
        // false with defaults off gives an empty structure, while true is always written.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.displayPayoutStructure) {
            output.encodeBooleanElement(descriptor, 0, value.displayPayoutStructure);
        }
        output.endStructure(descriptor);
    }
}
