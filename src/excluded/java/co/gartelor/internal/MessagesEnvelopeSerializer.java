/*
 * Converts MessagesEnvelope to and from a kotlinx.serialization structure with two required
 * elements: a list of messages at index 0 and a string next at index 1. The list's serializer is
 * not built here; it comes from the lazy array MessagesEnvelope.childSerializers.
 * childSerializers, deserialize and serialize all resolve slot 0 of that array, so they always
 * agree on the element type. The static descriptor fixes the element order both methods rely on.
 */
package co.gartelor.internal;

import java.util.List;

import kotlin.Lazy;

import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerializationStrategy;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

public final class MessagesEnvelopeSerializer implements GeneratedSerializer<MessagesEnvelope> {
    public static final MessagesEnvelopeSerializer INSTANCE;
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        MessagesEnvelopeSerializer messagesEnvelopeSerializer = new MessagesEnvelopeSerializer();
        INSTANCE = messagesEnvelopeSerializer;
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("co.gartelor.link.polling.messages.MessagesEnvelope", messagesEnvelopeSerializer, 2);
        // Both false arguments mark the elements required, so neither one has a default value to
        // fall back on.
        pluginGeneratedSerialDescriptor.addElement("messages", false);
        pluginGeneratedSerialDescriptor.addElement("next", false);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public KSerializer<?>[] typeParametersSerializers() {
        return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
    }

    @Override
    public KSerializer<?>[] childSerializers() {
        // getValue on the lazy entry creates the list serializer on first use and returns the same
        // one afterward.
        return new KSerializer[]{(KSerializer) MessagesEnvelope.childSerializers[0].getValue(), StringSerializer.INSTANCE};
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public MessagesEnvelope deserialize(Decoder decoder) {
        int bitMask0;
        PluginGeneratedSerialDescriptor descriptor = MessagesEnvelopeSerializer.descriptor;
        CompositeDecoder input = decoder.beginStructure(descriptor);
        Lazy[] lazySerializers = MessagesEnvelope.childSerializers;
        List list = null;
        String str;
        if (input.decodeSequentially()) {
            list = (List) input.decodeSerializableElement(descriptor, 0, (DeserializationStrategy) lazySerializers[0].getValue(), null);
            str = input.decodeStringElement(descriptor, 1);
            // Sequential mode reads both elements in order and sets the mask to 3, meaning bits 0
            // and 1 are both present.
            bitMask0 = 3;
        } else {
            bitMask0 = 0;
            str = null;
            boolean elementIndex = true;
            while (elementIndex) {
                int index = input.decodeElementIndex(descriptor);
                if (index != -1) {
                    if (index == 0) {
                        // The list decoded so far is passed back as the previous value, so a
                        // format that repeats the key can merge into it; on the first occurrence
                        // it is null.
                        list = (List) input.decodeSerializableElement(descriptor, 0, (DeserializationStrategy) lazySerializers[0].getValue(), list);
                        bitMask0 |= 1;
                    } else if (index == 1) {
                        str = input.decodeStringElement(descriptor, 1);
                        bitMask0 |= 2;
                    } else {
                        // Any index other than -1 (end of structure), 0 or 1 fails with
                        // UnknownFieldException.
                        throw new UnknownFieldException(index);
                    }
                } else {
                    elementIndex = false;
                }
            }
        }
        input.endStructure(descriptor);
        // If input lacks a field, its bit stays clear and its value stays null; for example, only
        // messages gives mask 1 and a null next.
        return new MessagesEnvelope(bitMask0, list, str);
    }

    @Override
    public void serialize(Encoder encoder, MessagesEnvelope value) {
        PluginGeneratedSerialDescriptor descriptor = MessagesEnvelopeSerializer.descriptor;
        CompositeEncoder output = encoder.beginStructure(descriptor);
        // Unlike optional elements, both fields are written on every call, with no check for
        // default values.
        output.encodeSerializableElement(descriptor, 0, (SerializationStrategy) MessagesEnvelope.childSerializers[0].getValue(), value.messages);
        output.encodeStringElement(descriptor, 1, value.next);
        output.endStructure(descriptor);
    }
}
