package com.priretec.fido.uaf.util;

import android.util.Base64;

/**
 * Base64url without padding or line breaks, as the UAF messages carry their binary fields.
 */
public class Base64URLHelper {

    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    public static byte[] decode(String data) {
        return Base64.decode(data, FLAGS);
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, FLAGS);
    }

    public static String encodeToString(byte[] data) {
        return Base64.encodeToString(data, FLAGS);
    }

    public static byte[] encodeToBytes(byte[] data) {
        return Base64.encode(data, FLAGS);
    }
}
