/*
 * Reads protobuf-style data from a byte array, moving position forward as it goes. It decodes
 * varints and skips fields by wire type.
 */
package co.gartelor.internal;

import kotlin.collections.ArraysKt;

public final class ProtoReader {
    public int position;
    public final byte[] data;

    public ProtoReader(byte[] data) {
        this.data = data;
    }

    public final long readVarint() {
        int shift = 0;
        long result = 0;
        while (true) {
            int position4 = this.position;
            this.position = position4 + 1;
            long b = (long) this.data[position4];
            // Each byte adds its low 7 bits, least significant group first, and bit 128 means more
            // bytes follow; for example, bytes 0xAC 0x02 give 44 | 2<<7 = 300.
            result |= (b & 127) << shift;
            if ((b & 128) == 0) {
                return result;
            }
            shift += 7;
        }
    }

    public final void skipField(int wireType) {
        // Wire types 0, 1, 2 and 5 are supported: varint, 8 fixed bytes, length-prefixed and 4
        // fixed bytes; any other type throws IllegalStateException.
        if (wireType != 0) {
            if (wireType != 1) {
                if (wireType != 2) {
                    if (wireType == 5) {
                        this.position += 4;
                        return;
                    }
                    throw new IllegalStateException(("Unsupported protobuf wire type: " + wireType).toString());
                }
                int length = (int) readVarint();
                ArraysKt.copyOfRange(this.data, this.position, this.position + length);
                this.position += length;
                return;
            }
            this.position += 8;
            return;
        }
        readVarint();
    }
}
