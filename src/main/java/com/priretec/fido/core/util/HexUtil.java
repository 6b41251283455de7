package com.priretec.fido.core.util;

import com.dalleria.crypto.KSHex;

/**
 * Upper-case hex of bytes for the logs (KSHex; null for null or empty).
 */
public class HexUtil {

    public static String toHexString(byte[] data) {
        return KSHex.encodeUpper(data);
    }
}
