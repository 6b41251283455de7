/*
 * Seals and opens byte data under a caller key, reporting every crypto error as FidoException. The
 * sealed form is the IV, then the ciphertext, then the 128-bit tag. decrypt reads exactly the
 * layout that encrypt writes, so the bytes from one pass back to the other unchanged.
 */
package com.priretec.fido.core.crypto;

import com.priretec.fido.core.exception.FidoException;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Wraps data with a key: AES-256-GCM under SHA-256(key), the 12-byte IV in front. A wrong key
 * fails the GCM tag, so unwrapping tells a wrong key from a right one.
 */
public class CipherUtil {

    /**
     * GCM nonce size; encrypt writes this many bytes at the front and decrypt reads them from
     * there, so both sides depend on it.
     */
    private static final int IV_LENGTH = 12;

    public static byte[] encrypt(byte[] key, byte[] plain) throws FidoException {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV for each call, so sealing the same data twice gives different
            // output.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey(key), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(plain);
            // Example: 20 plain bytes seal to 20 + 16 tag bytes, so out is 12 + 36 = 48 bytes.
            byte[] out = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new FidoException("wrap failed", e);
        }
    }

    public static byte[] decrypt(byte[] key, byte[] wrapped) throws FidoException {
        // Needs at least one byte after the IV. Null, or 12 bytes or fewer, is refused before any
        // cipher work.
        if (wrapped == null || wrapped.length <= IV_LENGTH) {
            throw new FidoException("no wrapped data");
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey(key), new GCMParameterSpec(128, wrapped, 0, IV_LENGTH));
            // doFinal checks the tag before returning. A wrong key or altered bytes raise
            // AEADBadTagException, which is caught below.
            return cipher.doFinal(wrapped, IV_LENGTH, wrapped.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            throw new FidoException("unwrap failed", e);
        }
    }

    private static SecretKeySpec aesKey(byte[] key) throws GeneralSecurityException {
        // Any key length works because the digest always gives 32 bytes, which makes the key
        // AES-256.
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key), "AES");
    }
}
