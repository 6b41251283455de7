/*
 * Derives a key from a password and salt with PBKDF2 over HMAC-SHA1; KSPkcs8Util uses it to make
 * the SEED key for the private key file.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * PKCS#5 PBKDF2 (HMAC-SHA1)
 */
public final class KSPkcs5 {
    public byte[] PBKDF2(byte[] password, byte[] salt, int iteration, int keyLength) throws RSKSWException {
        // Rejects null inputs and a non-positive count or length instead of deriving anything.
        if (password == null || salt == null || iteration <= 0 || keyLength <= 0) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
        }
        PKCS5S2ParametersGenerator gen = new PKCS5S2ParametersGenerator(new SHA1Digest());
        gen.init(password, salt, iteration);
        // keyLength is in bytes and the generator takes bits, so 16 bytes asks for 128 bits.
        return ((KeyParameter) gen.generateDerivedParameters(keyLength * 8)).getKey();
    }
}
