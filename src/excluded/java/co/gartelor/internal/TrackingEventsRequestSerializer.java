/*
 * Converts TrackingEventsRequest values to and from kotlinx serialization formats as a structure
 * with one element, "events", a list at index 0. The list's serializer is not held here.
 * childSerializers, deserialize and serialize each read it from the lazy first slot of
 * TrackingEventsRequest.childSerializers, so all three use the same one. The static block builds
 * the single instance and a descriptor declaring that one required element.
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

public final class TrackingEventsRequestSerializer implements GeneratedSerializer {
    public static final TrackingEventsRequestSerializer instance;

    public static final PluginGeneratedSerialDescriptor descriptor;

    @Override
    public KSerializer[] childSerializers() {
        // getValue on the Lazy resolves the list serializer on first use and returns that same
        // serializer afterwards.
        return new KSerializer[]{(KSerializer) TrackingEventsRequest.childSerializers[0].getValue()};
    }

    @Override
    public Object deserialize(Decoder decoder) {
        SerialDescriptor serialDescriptor = this.getDescriptor();
        CompositeDecoder compositeDecoder = decoder.beginStructure(serialDescriptor);
        Lazy[] lazySerializers = TrackingEventsRequest.childSerializers;
        List events = null;
        boolean decoding = true;
        // Bit 0 records whether events was read: 1 if it was, 0 if the input had no events
        // element.
        int seen = 0;
        if (compositeDecoder.decodeSequentially()) {
            // The current events value, null at this point, is passed as the previous value the
            // decoder may merge into.
            events = (List) compositeDecoder.decodeSerializableElement(this.getDescriptor(), 0, (DeserializationStrategy) lazySerializers[0].getValue(), events);
            seen = 1;
        } else {
            while (decoding) {
                int index = compositeDecoder.decodeElementIndex(this.getDescriptor());
                switch (index) {
                    // -1 is the end-of-structure index, and the loop stops there.
                    case -1:
                        decoding = false;
                        break;
                    case 0:
                        // If events appears twice, the earlier list is passed as the previous
                        // value for the second read.
                        events = (List) compositeDecoder.decodeSerializableElement(this.getDescriptor(), 0, (DeserializationStrategy) lazySerializers[0].getValue(), events);
                        seen |= 1;
                        break;
                    default:
                        // Any index besides 0 is rejected rather than skipped.
                        throw new UnknownFieldException(index);
                }
            }
        }

        compositeDecoder.endStructure(this.getDescriptor());
        // With no events element, events stays null and the mask 0 goes to the constructor
        // alongside it.
        return new TrackingEventsRequest(seen, events);
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
        TrackingEventsRequest request = (TrackingEventsRequest) value;
        SerialDescriptor serialDescriptor = this.getDescriptor();
        CompositeEncoder compositeEncoder = encoder.beginStructure(serialDescriptor);
        compositeEncoder.encodeSerializableElement(serialDescriptor, 0, (SerializationStrategy) TrackingEventsRequest.childSerializers[0].getValue(), request.events);
        compositeEncoder.endStructure(serialDescriptor);
    }

    @Override
    public KSerializer[] typeParametersSerializers() {
        return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
    }

    static {
        TrackingEventsRequestSerializer serializer = new TrackingEventsRequestSerializer();
        instance = serializer;
        PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("co.gartelor.link.tracking.TrackingEventsRequest", serializer, 1);
        serialDescriptor.addElement("events", false);
        descriptor = serialDescriptor;
    }
}
