/*
 * Wraps KSRand for random bytes and encrypts one block with an RSA public key through Bouncy
 * Castle. The mode chooses PKCS#1 v1.5 or OAEP padding.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.encodings.OAEPEncoding;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.params.RSAKeyParameters;

import java.security.SecureRandom;

/**
 * 난수와 RSA 공개키 암호화
 */
public final class KSCrypto {
    /** RSAES-PKCS1-v1_5 */
    public static final int RSA_PKCS1 = 1;

    public static byte[] generateRandom(int length) throws RSKSWException {
        return new KSRand().getRand(length);
    }

    /**
     * @param pubKeyDer PKCS#1 RSAPublicKey
     * @param mode RSA_PKCS1, 그 밖의 값은 RSAES-OAEP
     */
    public static byte[] encode(byte[] data, byte[] pubKeyDer, int mode) throws RSKSWException {
        // A key that does not parse throws its own error here, before the try below.
        KSPkcs1PublicKey pub = new KSPkcs1PublicKey(pubKeyDer);
        // Any mode other than RSA_PKCS1, including 0, selects OAEP.
        AsymmetricBlockCipher cipher = mode == RSA_PKCS1 ? new PKCS1Encoding(new RSAEngine()) : new OAEPEncoding(new RSAEngine());
        try {
            cipher.init(true, new ParametersWithRandom(new RSAKeyParameters(false, pub.modulus, pub.publicExponent), new SecureRandom()));
            // Input must fit in one block for the key size. Longer data makes processBlock throw,
            // which is reported as RSKSW_ERR_ENVELOPE_FAILED.
            return cipher.processBlock(data, 0, data.length);
        } catch (Exception e) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_ENVELOPE_FAILED);
        }
    }
}
