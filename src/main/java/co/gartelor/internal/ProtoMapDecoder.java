/*
 * Decodes protobuf-encoded bytes of repeated map entries into an insertion-ordered map whose
 * values are Boolean or String. decodeMap reads top-level tags with one reader and copies each
 * entry's bytes into a second reader for its key and value object. It then reads that value object
 * with a third reader. At each level, fields that are not expected are skipped by wire type.
 */
package co.gartelor.internal;

import java.util.LinkedHashMap;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

/**
 * A decoder to convert a protobuf map into a map.
 */
public abstract class ProtoMapDecoder {
    /**
     * The protobuf map structure consists of the following:
     *
     * root:
     * - field = 1: entry = map entry object
     *
     * map entry:
     * - field = 1: key = string
     * - field = 2: value = value object
     *
     * value:
     * - field = 1: boolean = boolean value, varint
     * - field = 5: string = string value, length-delimited
     *
     * The first boolean or string field of a value object is taken; a value object
     * without either clears the entry's value.
     */
    public static final LinkedHashMap<String, Object> decodeMap(byte[] bytes) {
        // LinkedHashMap keeps first-insertion order; a repeated key replaces the value but keeps
        // its first position.
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();

        ProtoReader protoReader = new ProtoReader(bytes);

        while (protoReader.position < protoReader.data.length) {
            long key = protoReader.readVarint();
            // A tag varint splits into a field number (upper bits) and a wire type (low 3 bits);
            // for example, tag 0x0A gives field 1 and wire type 2.
            Pair<Integer, Integer> parsedKey = TuplesKt.to(
                    (int) (key >>> 3),
                    (int) (key & 7L)
            );

            int fieldNumber = parsedKey.component1();
            int wireType = parsedKey.component2();

            // Wire type 2 is length-delimited, so a length varint comes next, followed by that
            // many bytes.
            if (fieldNumber == 1 && wireType == 2) { // map entry
                int len = (int) protoReader.readVarint();

                // A length that runs past the end of the buffer makes copyOfRange throw, which
                // ends the decode.
                byte[] dataCopy = ArraysKt.copyOfRange(
                        protoReader.data,
                        protoReader.position,
                        protoReader.position + len
                );

                // The outer position moves past the entry before the entry is parsed, so the
                // entry's contents never affect top-level scanning.
                protoReader.position += len;

                ProtoReader entryReader = new ProtoReader(dataCopy);
                // Key and value start as null for each entry, so nothing carries over from one
                // entry to the next.
                String entryKey = null;
                Object entryValue = null;
                entryLoop:
                while (entryReader.position < entryReader.data.length) {
                    long entryKeyInt = entryReader.readVarint();
                    Pair<Integer, Integer> entryParsedKey = TuplesKt.to(
                            (int) (entryKeyInt >>> 3),
                            (int) (entryKeyInt & 7L)
                    );

                    int entryFieldNumber = entryParsedKey.component1();
                    int entryWireType = entryParsedKey.component2();

                    if (entryFieldNumber == 1 && entryWireType == 2) {
                        int entryLen = (int) entryReader.readVarint();
                        byte[] entryDataCopy = ArraysKt.copyOfRange(
                                entryReader.data,
                                entryReader.position,
                                entryReader.position + entryLen
                        );

                        entryReader.position += entryLen;
                        // The bytes are decoded as UTF-8, and a later key field in the same entry
                        // overwrites an earlier one.
                        entryKey = StringsKt.decodeToString(entryDataCopy);
                    } else if (entryFieldNumber == 2 && entryWireType == 2) { // value object
                        int valueLen = (int) entryReader.readVarint();
                        byte[] valueDataCopy = ArraysKt.copyOfRange(
                                entryReader.data,
                                entryReader.position,
                                entryReader.position + valueLen
                        );

                        entryReader.position += valueLen;
                        ProtoReader valueReader = new ProtoReader(valueDataCopy);

                        while (valueReader.position < valueReader.data.length) {
                            long valueKeyInt = valueReader.readVarint();
                            Pair<Integer, Integer> valueParsedKey = TuplesKt.to(
                                    (int) (valueKeyInt >>> 3),
                                    (int) (valueKeyInt & 7L)
                            );

                            int valueFieldNumber = valueParsedKey.component1();
                            int valueWireType = valueParsedKey.component2();

                            if (valueFieldNumber == 1) { // boolean type
                                // Any nonzero varint reads as true; for example, 2 gives true and
                                // 0 gives false.
                                entryValue = valueReader.readVarint() != 0L;
                                // Jumping back to the entry loop drops any remaining bytes of this
                                // value object, since entryReader is already past it. It also
                                // skips the reset to null below.
                                continue entryLoop;
                            } else if (valueFieldNumber == 5) { // string type
                                int stringLen = (int) valueReader.readVarint();
                                byte[] stringDataCopy = ArraysKt.copyOfRange(
                                        valueReader.data,
                                        valueReader.position,
                                        valueReader.position + stringLen
                                );

                                valueReader.position += stringLen;
                                entryValue = StringsKt.decodeToString(stringDataCopy);
                                continue entryLoop;
                            } else {
                                // Fields other than 1 and 5 inside a value object are skipped
                                // until a usable one appears.
                                valueReader.skipField(valueWireType);
                            }
                        }
                        // the value object held neither a boolean nor a string
                        entryValue = null;
                    } else {
                        entryReader.skipField(entryWireType);
                    }
                }

                // An entry that lacks a key or a value is dropped, for example one whose value
                // object held only field 3.
                if (entryKey != null && entryValue != null) {
                    map.put(entryKey, entryValue);
                }
            } else {
                // Top-level fields other than field 1 with wire type 2 are skipped.
                protoReader.skipField(wireType);
            }
        }

        return map;
    }
}
