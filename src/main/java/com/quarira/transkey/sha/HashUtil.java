package com.quarira.transkey.sha;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The keypad's integrity check: HMAC-SHA1 over the hex of the cipher data, keyed with the
 * first keyLength bytes of the secure key. Its hex (hmacLength() characters) is put in front
 * of the cipher data.
 */
public class HashUtil {
    private static final String PRF = "HmacSHA1";

    public static byte[] hmac(String data, byte[] key, int keyLength) {
        try {
            Mac mac = Mac.getInstance(PRF);
            mac.init(new SecretKeySpec(Arrays.copyOf(key, keyLength), PRF));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Length of the HMAC in hex characters. */
    public static int hmacLength() {
        return 40;
    }

    /** The pseudo-random function of the keypad's PBKDF2 key derivation. */
    public static String getPrf() {
        return PRF;
    }
}
