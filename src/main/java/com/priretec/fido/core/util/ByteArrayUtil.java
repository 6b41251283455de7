/*
 * Copies a range out of a byte array, or joins arrays in order into one new array.
 */
package com.priretec.fido.core.util;

/**
 * Byte-array slicing and joining.
 */
public class ByteArrayUtil {

    public static byte[] subArray(byte[] data, int offset, int length) {
        byte[] out = new byte[length];
        System.arraycopy(data, offset, out, 0, length);
        return out;
    }

    /**
     * Two passes: first sum the lengths to size the result, then copy each part at a running
     * offset. With no parts it returns an empty array; a null part throws.
     */
    public static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) length += part.length;
        byte[] out = new byte[length];
        int offset = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, out, offset, part.length);
            offset += part.length;
        }
        return out;
    }
}
