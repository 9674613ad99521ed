/*
 * Encodes and decodes BridgeInitializeRequest values as an eight-element structure: a required
 * integrationKey string, six optional nullable string identifiers and an optional int polling
 * interval. The descriptor built in the static block fixes element names and indices 0 to 7, and
 * childSerializers, deserialize and serialize all rely on them in the same order. Decoding
 * collects each element it reads into a local and records its presence as bit 1 << index. Encoding
 * writes an optional element only when it differs from its default of null or 30, or when the
 * encoder asks for defaults.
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
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

public final class InitializeRequestSerializer implements GeneratedSerializer {
    /**
     * Declared before the static block because the descriptor constructor receives this instance,
     * and static initializers run in text order.
     */
    public static final InitializeRequestSerializer instance = new InitializeRequestSerializer();
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor(
                "co.gartelor.link.bridge.BridgeInitializeRequest", instance, 8);
        // Only integrationKey is required; the other seven elements are flagged optional, so an
        // encoded object may leave them out.
        serialDescriptor.addElement("integrationKey", false);
        serialDescriptor.addElement("gaid", true);
        serialDescriptor.addElement("asid", true);
        serialDescriptor.addElement("oaid", true);
        serialDescriptor.addElement("adid", true);
        serialDescriptor.addElement("afid", true);
        serialDescriptor.addElement("accountId", true);
        serialDescriptor.addElement("notificationsPollingIntervalSec", true);
        descriptor = serialDescriptor;
    }

    @Override
    public final KSerializer[] childSerializers() {
        KSerializer stringSerializer = StringSerializer.INSTANCE;
        // One nullable wrapper is shared by the six identifier slots at indices 1 to 6, and the
        // array order must match the descriptor.
        KSerializer nullable = BuiltinSerializersKt.getNullable(stringSerializer);
        return new KSerializer[]{stringSerializer, nullable, nullable, nullable, nullable, nullable, nullable, IntSerializer.INSTANCE};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        PluginGeneratedSerialDescriptor serialDescriptor = descriptor;
        CompositeDecoder compositeDecoder = decoder.beginStructure(serialDescriptor);
        boolean sequential = compositeDecoder.decodeSequentially();
        int i;
        // Strings start as null, so an identifier absent from the input reaches the constructor as
        // null.
        String gaid = null;
        String asid = null;
        String integrationKey = null;
        String oaid = null;
        String adid = null;
        String afid = null;
        String accountId = null;
        int mask = 0;
        int notificationsPollingIntervalSec;
        // In sequential mode every element is read in index order, so the mask is 255, with all
        // eight bits set.
        if (sequential) {
            integrationKey = compositeDecoder.decodeStringElement(serialDescriptor, 0);
            // The last argument is the previous value, which is null here because nothing has been
            // read yet.
            gaid = compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, null);
            asid = compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 2, StringSerializer.INSTANCE, null);
            oaid = compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 3, StringSerializer.INSTANCE, null);
            adid = compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 4, StringSerializer.INSTANCE, null);
            afid = compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 5, StringSerializer.INSTANCE, null);
            accountId = compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 6, StringSerializer.INSTANCE, null);
            // Read with decodeIntElement because the interval is a plain int, not a nullable one.
            notificationsPollingIntervalSec = compositeDecoder.decodeIntElement(serialDescriptor, 7);
            i = 255;
        } else {
            boolean reading = true;
            // An interval missing from the input stays 0 and leaves bit 128 clear.
            notificationsPollingIntervalSec = 0;
            while (reading) {
                int index = compositeDecoder.decodeElementIndex(serialDescriptor);
                // Each case sets bit 1 << index; for example, input with only integrationKey and
                // gaid gives mask 1 | 2 = 3. -1 ends the loop, and an unknown index throws
                // UnknownFieldException.
                switch (index) {
                    case -1:
                        reading = false;
                        break;
                    case 0:
                        integrationKey = compositeDecoder.decodeStringElement(serialDescriptor, 0);
                        mask |= 1;
                        break;
                    case 1:
                        // Passes the value already held as the old value, so a repeated key is
                        // decoded against it and the result replaces it.
                        gaid = compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, gaid);
                        mask |= 2;
                        break;
                    case 2:
                        asid = compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 2, StringSerializer.INSTANCE, asid);
                        mask |= 4;
                        break;
                    case 3:
                        oaid = compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 3, StringSerializer.INSTANCE, oaid);
                        mask |= 8;
                        break;
                    case 4:
                        adid = compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 4, StringSerializer.INSTANCE, adid);
                        mask |= 16;
                        break;
                    case 5:
                        afid = compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 5, StringSerializer.INSTANCE, afid);
                        mask |= 32;
                        break;
                    case 6:
                        accountId = compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 6, StringSerializer.INSTANCE, accountId);
                        mask |= 64;
                        break;
                    case 7:
                        notificationsPollingIntervalSec = compositeDecoder.decodeIntElement(serialDescriptor, 7);
                        mask |= 128;
                        break;
                    default:
                        throw new UnknownFieldException(index);
                }
            }
            i = mask;
        }
        // Must follow the last element read, so that the decoder leaves this structure before the
        // request is built.
        compositeDecoder.endStructure(serialDescriptor);
        // The mask is passed alongside the values because the values alone cannot tell an absent
        // gaid from one decoded as null.
        return new BridgeInitializeRequest(i, integrationKey, gaid, asid, oaid, adid, afid, accountId, notificationsPollingIntervalSec);
    }

    @Override // kotlinx.serialization.KSerializer, kotlinx.serialization.SerializationStrategy
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override // kotlinx.serialization.SerializationStrategy
    public final void serialize(Encoder encoder, Object bridgeInitializeRequest) {
        BridgeInitializeRequest value = (BridgeInitializeRequest) bridgeInitializeRequest;
        PluginGeneratedSerialDescriptor serialDescriptor = descriptor;
        CompositeEncoder compositeEncoder = encoder.beginStructure(serialDescriptor);
        // integrationKey is written unconditionally because it is the only required element.
        compositeEncoder.encodeStringElement(serialDescriptor, 0, value.integrationKey);
        // Each optional identifier is skipped when null unless shouldEncodeElementDefault asks for
        // defaults, so a request with only integrationKey set can encode as a single element.
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 1) || value.gaid != null) {
            compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, value.gaid);
        }
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 2) || value.asid != null) {
            compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 2, StringSerializer.INSTANCE, value.asid);
        }
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 3) || value.oaid != null) {
            compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 3, StringSerializer.INSTANCE, value.oaid);
        }
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 4) || value.adid != null) {
            compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 4, StringSerializer.INSTANCE, value.adid);
        }
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 5) || value.afid != null) {
            compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 5, StringSerializer.INSTANCE, value.afid);
        }
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 6) || value.accountId != null) {
            compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 6, StringSerializer.INSTANCE, value.accountId);
        }
        // The interval's default is 30. A value of 30 is omitted unless defaults are requested,
        // while any other value, such as 0 or 60, is written.
        if (compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 7) || value.notificationsPollingIntervalSec != 30) {
            compositeEncoder.encodeIntElement(serialDescriptor, 7, value.notificationsPollingIntervalSec);
        }
        // Ends the structure whether or not any optional element was written.
        compositeEncoder.endStructure(serialDescriptor);
    }

    @Override // kotlinx.serialization.internal.GeneratedSerializer
    public final KSerializer[] typeParametersSerializers() {
        return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
    }
}
