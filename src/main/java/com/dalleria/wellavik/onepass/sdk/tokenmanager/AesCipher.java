package com.dalleria.wellavik.onepass.sdk.tokenmanager;

import com.dalleria.common.error.OPException;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 in CBC mode with PKCS#5 padding for the token vaults: the first 16 bytes of the key
 * material are the key, the next 16 (zeros where there are none) the IV.
 * The static decode is a hidden-string decoder: a pass-through.
 */
public class AesCipher {

    public byte[] encrypt(byte[] data, byte[] keyMaterial) throws OPException {
        return run(Cipher.ENCRYPT_MODE, data, keyMaterial);
    }

    public byte[] decrypt(byte[] data, byte[] keyMaterial) throws OPException {
        return run(Cipher.DECRYPT_MODE, data, keyMaterial);
    }

    /** The clear key of a wrapped key, or null where it does not unwrap. */
    public byte[] unwrapKey(byte[] wrappedKey, byte[] keyMaterial) {
        try {
            return decrypt(wrappedKey, keyMaterial);
        } catch (OPException e) {
            return null;
        }
    }

    private static byte[] run(int mode, byte[] data, byte[] keyMaterial) throws OPException {
        if (data == null || keyMaterial == null || keyMaterial.length < 16) {
            throw new OPException("invalid AES input", 6051);
        }
        try {
            byte[] iv = Arrays.copyOfRange(keyMaterial, 16, 32);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(keyMaterial, 0, 16, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new OPException(e.getMessage(), 6051);
        }
    }

    public static String decode(String s) {
        return s;
    }
}
