/*
 * Writes and reads big-endian shorts. toBytes(0x0102) gives {0x01, 0x02}, and readShort of those
 * bytes at offset 0 gives 0x0102 back.
 */
package com.priretec.fido.core.util;

import com.priretec.fido.core.exception.FidoException;

/**
 * Two-byte big-endian lengths of the wrapped key handle.
 */
public class ShortConverter {

    public static byte[] toBytes(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static short readShort(byte[] data, int offset) throws FidoException {
        // Offsets that leave fewer than two bytes throw FidoException rather than an index error.
        if (offset < 0 || offset + 2 > data.length) {
            throw new FidoException("short out of range at " + offset);
        }
        return (short) (((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff));
    }
}
