package com.priretec.fido.codec;

import android.util.Base64;

/**
 * Standard Base64 without line breaks, as the ASM keeps its wrapped key handles.
 */
public class Base64Util {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
