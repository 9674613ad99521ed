/*
 * Converts a BridgeNotificationsResponse, which wraps one required notifications list, to and from
 * a kotlinx.serialization format. The list's serializer comes from index 0 of the Lazy array on
 * the response class, and serialize, childSerializers and deserialize all share it. Decoding
 * produces mask 1 when the list was read and 0 when it was absent, then passes the mask to the
 * response constructor with the list.
 */
package co.gartelor.bridge.internal;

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

public final class BridgeNotificationsResponseSerializer implements GeneratedSerializer {
    public static final BridgeNotificationsResponseSerializer INSTANCE = new BridgeNotificationsResponseSerializer();
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        PluginGeneratedSerialDescriptor descriptor2 = new PluginGeneratedSerialDescriptor("co.gartelor.link.bridge.BridgeNotificationsResponse", INSTANCE, 1);
        // The false flag makes notifications required.
        descriptor2.addElement("notifications", false);
        descriptor = descriptor2;
    }

    @Override
    public final void serialize(Encoder encoder, Object o) {
        BridgeNotificationsResponse bridgeNotificationsResponse = (BridgeNotificationsResponse) o;
        SerialDescriptor serialDesc = getDescriptor();
        CompositeEncoder beginStructure = encoder.beginStructure(serialDesc);
        Lazy[] lazyArr = BridgeNotificationsResponse.childSerializers;
        // getValue builds the list serializer on first use and returns that same instance
        // afterwards.
        beginStructure.encodeSerializableElement(serialDesc, 0, (SerializationStrategy) lazyArr[0].getValue(), bridgeNotificationsResponse.notifications);
        beginStructure.endStructure(serialDesc);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final KSerializer<?>[] childSerializers() {
        return new KSerializer[]{(KSerializer) BridgeNotificationsResponse.childSerializers[0].getValue()};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        int i;
        List list;
        SerialDescriptor serialDesc = getDescriptor();
        CompositeDecoder beginStructure = decoder.beginStructure(serialDesc);
        Lazy[] lazyArr = BridgeNotificationsResponse.childSerializers;
        // Formats that deliver elements in order read the single element directly, so the mask is
        // 1.
        if (beginStructure.decodeSequentially()) {
            list = (List) beginStructure.decodeSerializableElement(serialDesc, 0, (DeserializationStrategy) lazyArr[0].getValue(), null);
            i = 1;
        } else {
            boolean decodeElementIndex = true;
            int i2 = 0;
            List list2 = null;
            // Otherwise the loop runs until decodeElementIndex returns -1. An empty object leaves
            // the list null and the mask 0.
            while (decodeElementIndex) {
                int decodeElementIndex2 = beginStructure.decodeElementIndex(serialDesc);
                if (decodeElementIndex2 == -1) {
                    decodeElementIndex = false;
                } else if (decodeElementIndex2 == 0) {
                    // If notifications appears more than once, the earlier list is passed in as
                    // the previous value.
                    list2 = (List) beginStructure.decodeSerializableElement(serialDesc, 0, (DeserializationStrategy) lazyArr[0].getValue(), list2);
                    // Assigned rather than or-ed because there is only one bit.
                    i2 = 1;
                } else {
                    // Any index other than 0 is rejected.
                    throw new UnknownFieldException(decodeElementIndex2);
                }
            }
            list = list2;
            i = i2;
        }
        beginStructure.endStructure(serialDesc);
        return new BridgeNotificationsResponse(i, list);
    }

    @Override
    public final KSerializer<?>[] typeParametersSerializers() {
        // Delegates to the GeneratedSerializer default implementation.
        return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
    }
}
