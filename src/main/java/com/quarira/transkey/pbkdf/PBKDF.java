/*
 * Derives keys with PBKDF2 through Bouncy Castle's PKCS5S2ParametersGenerator. pbkdf2 checks its
 * arguments, has digest map the HMAC name to a digest, and asks the generator for keyLength bytes.
 * decode and decodeString hand back their argument unchanged.
 */
package com.quarira.transkey.pbkdf;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.util.DigestFactory;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

/**
 * PBKDF2 (PKCS #5 v2) key derivation over an HMAC named by its JCA name (HmacSHA1, HmacSHA256,
 * HmacSHA512); also a text lookup for hidden strings, which hands back what it is given.
 */
public class PBKDF {

    public static String decode(String text) {
        return text;
    }

    public static String decodeString(String text) {
        return text;
    }

    public static byte[] pbkdf2(String prf, byte[] password, byte[] salt, int iterations, int keyLength)
            throws GeneralSecurityException {
        // Null inputs and a zero or negative iteration count or length fail here with
        // GeneralSecurityException; an empty password or salt passes.
        if (password == null || salt == null || iterations < 1 || keyLength < 1) {
            throw new GeneralSecurityException("pbkdf2: bad parameters");
        }
        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(digest(prf));
        generator.init(password, salt, iterations);
        // The generator takes its size in bits, so a 32-byte key is requested as 256.
        return ((KeyParameter) generator.generateDerivedParameters(keyLength * 8)).getKey();
    }

    private static Digest digest(String prf) throws NoSuchAlgorithmException {
        // The match ignores case, so "hmacsha256" and "HmacSHA256" both pick SHA-256; null or any
        // other name reaches the NoSuchAlgorithmException.
        String name = prf == null ? "" : prf.toUpperCase();
        if (name.equals("HMACSHA1")) {
            return DigestFactory.createSHA1();
        } else if (name.equals("HMACSHA256")) {
            return DigestFactory.createSHA256();
        } else if (name.equals("HMACSHA512")) {
            return DigestFactory.createSHA512();
        }
        throw new NoSuchAlgorithmException(prf);
    }
}
