package com.dalleria.mvaccine.crypto;

import java.math.BigInteger;
import java.security.SecureRandom;

// Java in place of the library's native Diffie-Hellman calls (128-byte values, 1024-bit MODP group).
public final class KSNative {
    private static final BigInteger P = new BigInteger(
            "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DD"
            + "EF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED"
            + "EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE65381FFFFFFFFFFFFFFFF", 16);
    private static BigInteger secret;

    public static synchronized void nativeGetDHPubKey(byte[] publicKey) {
        secret = new BigInteger(1000, new SecureRandom());
        put(BigInteger.valueOf(2).modPow(secret, P), publicKey);
    }

    public static synchronized void nativeGetDHK(byte[] sharedKey, byte[] peerPublicKey) {
        put(new BigInteger(1, peerPublicKey).modPow(secret, P), sharedKey);
    }

    private static void put(BigInteger value, byte[] out) {
        byte[] b = value.toByteArray();
        int n = Math.min(b.length, out.length);
        java.util.Arrays.fill(out, (byte) 0);
        System.arraycopy(b, b.length - n, out, out.length - n, n);
    }
}
