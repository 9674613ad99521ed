/*
 * Converts a BridgeNotificationResponse to and from a kotlinx.serialization format as six elements
 * in index order: id, title, message, timestamp and type as required strings, and iconUrl as an
 * optional nullable string. The static descriptor fixes those indexes, and serialize,
 * childSerializers and deserialize must all keep the same order. Encoding writes iconUrl only when
 * it is non-null. Decoding records which elements it read in a six-bit mask and passes that mask
 * to the response constructor with the values.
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

public final class BridgeNotificationResponseSerializer implements GeneratedSerializer {
    public static final BridgeNotificationResponseSerializer INSTANCE = new BridgeNotificationResponseSerializer();
    /**
     * Built once at class load and returned by getDescriptor for every call.
     */
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        PluginGeneratedSerialDescriptor descriptor2 = new PluginGeneratedSerialDescriptor("co.gartelor.link.bridge.BridgeNotificationResponse", INSTANCE, 6);
        descriptor2.addElement("id", false);
        descriptor2.addElement("title", false);
        descriptor2.addElement("message", false);
        descriptor2.addElement("timestamp", false);
        descriptor2.addElement("type", false);
        // The true flag makes iconUrl optional, so input may leave it out. The other five elements
        // are required.
        descriptor2.addElement("iconUrl", true);
        descriptor = descriptor2;
    }

    @Override
    public final void serialize(Encoder encoder, Object o) {
        BridgeNotificationResponse bridgeNotificationResponse = (BridgeNotificationResponse) o;
        SerialDescriptor serialDesc = getDescriptor();
        CompositeEncoder beginStructure = encoder.beginStructure(serialDesc);
        beginStructure.encodeStringElement(serialDesc, 0, bridgeNotificationResponse.id);
        beginStructure.encodeStringElement(serialDesc, 1, bridgeNotificationResponse.title);
        beginStructure.encodeStringElement(serialDesc, 2, bridgeNotificationResponse.message);
        beginStructure.encodeStringElement(serialDesc, 3, bridgeNotificationResponse.timestamp);
        beginStructure.encodeStringElement(serialDesc, 4, bridgeNotificationResponse.type);
        String str = bridgeNotificationResponse.iconUrl;
        // A null iconUrl is skipped entirely, so the output has no iconUrl element at all rather
        // than an explicit null.
        if (str != null) {
            beginStructure.encodeNullableSerializableElement(serialDesc, 5, StringSerializer.INSTANCE, str);
        }
        beginStructure.endStructure(serialDesc);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final KSerializer<?>[] childSerializers() {
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        // Index 5 uses the nullable wrapper so that a null iconUrl can be decoded. The first five
        // entries are plain string serializers.
        return new KSerializer[]{stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer, BuiltinSerializersKt.getNullable(stringSerializer)};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        String str;
        int i;
        String str2;
        String str3;
        String str4;
        String str5;
        String str6;
        SerialDescriptor serialDesc = getDescriptor();
        CompositeDecoder beginStructure = decoder.beginStructure(serialDesc);
        // Formats that deliver elements in order supply all six, so every mask bit is set: 63 is
        // 1+2+4+8+16+32.
        if (beginStructure.decodeSequentially()) {
            String decodeStringElement = beginStructure.decodeStringElement(serialDesc, 0);
            String decodeStringElement2 = beginStructure.decodeStringElement(serialDesc, 1);
            String decodeStringElement3 = beginStructure.decodeStringElement(serialDesc, 2);
            String decodeStringElement4 = beginStructure.decodeStringElement(serialDesc, 3);
            String decodeStringElement5 = beginStructure.decodeStringElement(serialDesc, 4);
            // The previous value is null because nothing has been read yet.
            str = (String) beginStructure.decodeNullableSerializableElement(serialDesc, 5, StringSerializer.INSTANCE, null);
            str2 = decodeStringElement5;
            str3 = decodeStringElement4;
            str4 = decodeStringElement3;
            i = 63;
            str5 = decodeStringElement2;
            str6 = decodeStringElement;
        } else {
            boolean decodeElementIndex = true;
            String str7 = null;
            String str8 = null;
            String str9 = null;
            String str10 = null;
            String str11 = null;
            String str12 = null;
            int i2 = 0;
            // Index-driven path: each known index fills its variable and sets its bit, and -1 from
            // decodeElementIndex stops the loop.
            while (decodeElementIndex) {
                int decodeElementIndex2 = beginStructure.decodeElementIndex(serialDesc);
                switch (decodeElementIndex2) {
                    case -1:
                        decodeElementIndex = false;
                        break;
                    case 0:
                        str12 = beginStructure.decodeStringElement(serialDesc, 0);
                        // Bits follow index order: id 1, title 2, message 4, timestamp 8, type 16,
                        // iconUrl 32. Input that lacks only iconUrl gives mask 31.
                        i2 |= 1;
                        break;
                    case 1:
                        // The loop flag is always true inside the loop, so this reads index 1.
                        str7 = beginStructure.decodeStringElement(serialDesc, decodeElementIndex ? 1 : 0);
                        i2 |= 2;
                        break;
                    case 2:
                        str8 = beginStructure.decodeStringElement(serialDesc, 2);
                        i2 |= 4;
                        break;
                    case 3:
                        str9 = beginStructure.decodeStringElement(serialDesc, 3);
                        i2 |= 8;
                        break;
                    case 4:
                        str10 = beginStructure.decodeStringElement(serialDesc, 4);
                        i2 |= 16;
                        break;
                    case 5:
                        // An explicit null in the input still sets bit 32, so the mask separates a
                        // present null from an absent iconUrl.
                        str11 = (String) beginStructure.decodeNullableSerializableElement(serialDesc, 5, StringSerializer.INSTANCE, str11);
                        i2 |= 32;
                        break;
                    default:
                        // Any index beyond 5 aborts decoding.
                        throw new UnknownFieldException(decodeElementIndex2);
                }
            }
            // Moves the loop results into the shared names: str6 is id, str5 title, str4 message,
            // str3 timestamp, str2 type and str iconUrl.
            str6 = str12;
            i = i2;
            String str13 = str7;
            str = str11;
            str5 = str13;
            String str14 = str10;
            str4 = str8;
            str3 = str9;
            str2 = str14;
        }
        beginStructure.endStructure(serialDesc);
        // After the mask, the arguments follow descriptor indexes 0 to 5.
        return new BridgeNotificationResponse(i, str6, str5, str4, str3, str2, str);
    }

    @Override
    public final KSerializer<?>[] typeParametersSerializers() {
        // Delegates to the GeneratedSerializer default implementation.
        return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
    }
}
