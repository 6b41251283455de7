package com.dalleria.mvaccine.crypto;

public final class ByteUtil {
    // Big-endian four bytes of the value.
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }
}
