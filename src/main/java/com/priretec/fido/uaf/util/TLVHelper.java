/*
 * Reads and writes the TLV byte layout: 16- and 32-bit values, low byte first. Tag and length are
 * named aliases of the short forms, and two helpers copy bytes. No method checks bounds, so an
 * offset out of range throws ArrayIndexOutOfBoundsException.
 */
package com.priretec.fido.uaf.util;

/**
 * Reads and writes the UAF TLV fields: tags, lengths and numbers are little-endian.
 */
public class TLVHelper {

    public static short readShort(byte[] data, int offset) {
        // Low byte first: {0x0B, 0x2E} reads as 0x2E0B. Values of 0x8000 and above come back
        // negative, so callers mask them with 0xFFFF.
        return (short) ((data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8));
    }

    public static short readTag(byte[] data, int offset) {
        return readShort(data, offset);
    }

    public static short readLength(byte[] data, int offset) {
        return readShort(data, offset);
    }

    /**
     * Example: {0x01, 0x00, 0x00, 0x80} gives 0x80000001, which is a negative int.
     */
    public static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8)
                | ((data[offset + 2] & 0xff) << 16) | ((data[offset + 3] & 0xff) << 24);
    }

    public static byte[] subArray(byte[] data, int offset, int length) {
        byte[] out = new byte[length];
        System.arraycopy(data, offset, out, 0, length);
        return out;
    }

    public static void copyBytes(byte[] src, byte[] dst, int offset) {
        // Copies all of src, so dst must have src.length bytes free from offset on.
        System.arraycopy(src, 0, dst, offset, src.length);
    }

    public static void writeShort(short value, byte[] dst, int offset) {
        // The cast keeps the low byte: writeShort(0x2E0B) stores 0x0B then 0x2E, the mirror of
        // readShort.
        dst[offset] = (byte) value;
        dst[offset + 1] = (byte) (value >> 8);
    }

    public static void writeTag(short tag, byte[] dst, int offset) {
        writeShort(tag, dst, offset);
    }

    public static void writeLength(short length, byte[] dst, int offset) {
        writeShort(length, dst, offset);
    }

    public static void writeInt(int value, byte[] dst, int offset) {
        for (int i = 0; i < 4; i++) {
            dst[offset + i] = (byte) (value >> (8 * i));
        }
    }
}
