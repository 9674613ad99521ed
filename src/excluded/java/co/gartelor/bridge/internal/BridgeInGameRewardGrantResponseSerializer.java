/*
 * Converts a BridgeInGameRewardGrantResponse to and from any kotlinx.serialization format as a
 * structure of three required elements: id and timestamp as strings, and rewards through a list
 * serializer held by the response class. One static descriptor, built once when the class loads,
 * fixes the element indexes 0 to 2, and serialize, childSerializers and deserialize all address
 * elements by those indexes. Decoding builds a bit mask of the elements it read and passes it to
 * the response constructor along with the values.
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
import kotlinx.serialization.internal.StringSerializer;

public final class BridgeInGameRewardGrantResponseSerializer implements GeneratedSerializer {
    public static final BridgeInGameRewardGrantResponseSerializer INSTANCE = new BridgeInGameRewardGrantResponseSerializer();
    /**
     * Shared by every call, so its element indexes must match the index arguments used in
     * serialize and deserialize.
     */
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        // The third argument, 3, is the element count. The serial name string is what formats see,
        // not the Java class name.
        PluginGeneratedSerialDescriptor descriptor2 = new PluginGeneratedSerialDescriptor("co.gartelor.link.bridge.BridgeInGameRewardGrantResponse", INSTANCE, 3);
        // The false flag marks each of the three elements as required rather than optional.
        descriptor2.addElement("id", false);
        descriptor2.addElement("timestamp", false);
        descriptor2.addElement("rewards", false);
        descriptor = descriptor2;
    }

    @Override
    public final void serialize(Encoder encoder, Object o) {
        BridgeInGameRewardGrantResponse bridgeInGameRewardGrantResponse = (BridgeInGameRewardGrantResponse) o;
        SerialDescriptor serialDesc = getDescriptor();
        CompositeEncoder beginStructure = encoder.beginStructure(serialDesc);
        // Element 2's serializer lives in the response class's Lazy array and is only built on the
        // first getValue call.
        Lazy[] lazyArr = BridgeInGameRewardGrantResponse.childSerializers;
        beginStructure.encodeStringElement(serialDesc, 0, bridgeInGameRewardGrantResponse.id);
        beginStructure.encodeStringElement(serialDesc, 1, bridgeInGameRewardGrantResponse.timestamp);
        beginStructure.encodeSerializableElement(serialDesc, 2, (SerializationStrategy) lazyArr[2].getValue(), bridgeInGameRewardGrantResponse.rewards);
        // The structure must be closed so the format can finish writing the object.
        beginStructure.endStructure(serialDesc);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final KSerializer<?>[] childSerializers() {
        Lazy[] lazyArr = BridgeInGameRewardGrantResponse.childSerializers;
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        // Order must match the descriptor: two string serializers for id and timestamp, then the
        // rewards serializer.
        return new KSerializer[]{stringSerializer, stringSerializer, (KSerializer) lazyArr[2].getValue()};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        int i;
        String str2;
        String str3;
        List list;
        SerialDescriptor serialDesc = getDescriptor();
        CompositeDecoder beginStructure = decoder.beginStructure(serialDesc);
        Lazy[] lazyArr = BridgeInGameRewardGrantResponse.childSerializers;
        // When the format guarantees that elements arrive in descriptor order, all three are read
        // directly and the mask is 7, binary 111, one bit per element.
        if (beginStructure.decodeSequentially()) {
            String decodeStringElement = beginStructure.decodeStringElement(serialDesc, 0);
            String decodeStringElement2 = beginStructure.decodeStringElement(serialDesc, 1);
            list = (List) beginStructure.decodeSerializableElement(serialDesc, 2, (DeserializationStrategy) lazyArr[2].getValue(), null);
            str2 = decodeStringElement;
            str3 = decodeStringElement2;
            i = 7;
        } else {
            int i2 = 0;
            boolean decodeElementIndex = true;
            String str4 = null;
            List list2 = null;
            String str5 = null;
            // Otherwise the format reports each element's index, and -1 ends the loop. Elements
            // may come in any order or be missing.
            while (decodeElementIndex) {
                int decodeElementIndex2 = beginStructure.decodeElementIndex(serialDesc);
                if (decodeElementIndex2 != -1) {
                    if (decodeElementIndex2 == 0) {
                        str5 = beginStructure.decodeStringElement(serialDesc, 0);
                        // Bit 1 is id, 2 is timestamp and 4 is rewards. For example, input with
                        // only id and rewards gives mask 5.
                        i2 |= 1;
                    } else if (decodeElementIndex2 == 1) {
                        // The loop flag is true whenever this runs, so the index passed is 1.
                        str4 = beginStructure.decodeStringElement(serialDesc, decodeElementIndex ? 1 : 0);
                        i2 |= 2;
                    } else if (decodeElementIndex2 == 2) {
                        // If rewards appears again, the list decoded so far is passed in as the
                        // previous value.
                        list2 = (List) beginStructure.decodeSerializableElement(serialDesc, 2, (DeserializationStrategy) lazyArr[2].getValue(), list2);
                        i2 |= 4;
                    } else {
                        // Any index outside 0 to 2 stops decoding with this exception.
                        throw new UnknownFieldException(decodeElementIndex2);
                    }
                } else {
                    decodeElementIndex = false;
                }
            }
            str2 = str5;
            i = i2;
            str3 = str4;
            list = list2;
        }
        beginStructure.endStructure(serialDesc);
        // A missing element reaches the constructor as null, with its bit clear in the mask.
        return new BridgeInGameRewardGrantResponse(i, str2, str3, list);
    }

    @Override
    public final KSerializer<?>[] typeParametersSerializers() {
        // Delegates to the GeneratedSerializer default implementation.
        return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
    }
}
