package com.priretec.fido.encoding;

import com.priretec.fido.codec.Base64Util;

/**
 * Encodes asset bytes as text: standard Base64 (Base64Util).
 */
public class ByteEncoder {

    public static String encode(byte[] data) {
        return Base64Util.encode(data);
    }
}
