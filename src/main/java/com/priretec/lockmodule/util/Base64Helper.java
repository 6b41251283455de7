/*
 * Wraps the package-private Base64Codec with fixed flag sets: URL_SAFE alone for decoding bytes
 * and encoding strings, and NO_WRAP, NO_PADDING and URL_SAFE combined for the compact byte and
 * string encoders.
 */
package com.priretec.lockmodule.util;

public class Base64Helper {
    public static byte[] decodeUrlSafe(byte[] input) {
        // Throws IllegalArgumentException when the codec rejects the input.
        return Base64Codec.decode(input, Base64Codec.URL_SAFE);
    }

    public static byte[] encodeUrlSafe(String input) {
        return Base64Codec.encode(input, Base64Codec.URL_SAFE);
    }

    public static byte[] encodeCompact(byte[] input) {
        return Base64Codec.encode(input, Base64Codec.NO_WRAP | Base64Codec.NO_PADDING | Base64Codec.URL_SAFE);
    }

    public static String encodeToCompactString(byte[] input) {
        return Base64Codec.encodeToString(input, Base64Codec.NO_WRAP | Base64Codec.NO_PADDING | Base64Codec.URL_SAFE);
    }
}
