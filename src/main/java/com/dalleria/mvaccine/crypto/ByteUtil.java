/*
 * Stateless static helpers for converting an int to bytes, reading and writing whole files,
 * computing CRC-32 checksums, widening bytes to chars and comparing arrays.
 */
package com.dalleria.mvaccine.crypto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.CRC32;

public final class ByteUtil {
    // Big-endian four bytes of the value.
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    public static byte[] readFile(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }

    public static void writeFile(String path, byte[] data, boolean append) throws IOException {
        // With append false, an existing file is truncated. The stream is closed even when write
        // throws.
        FileOutputStream out = new FileOutputStream(path, append);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    // CRC-32 of the key followed by the data.
    public static int checksum(byte[] key, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(key);
        crc.update(data);
        // The unsigned 32-bit CRC is cast to int, so values of 0x80000000 and above come back
        // negative.
        return (int) crc.getValue();
    }

    // The first length bytes, one char each.
    public static char[] toChars(byte[] data, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (data[i] & 0xFF);
        }
        return chars;
    }

    public static boolean bytesEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }
}
