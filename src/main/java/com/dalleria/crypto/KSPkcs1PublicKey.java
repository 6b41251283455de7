/*
 * Parses a DER PKCS#1 RSAPublicKey into its modulus and public exponent, which KSCrypto passes to
 * the RSA engine.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

import org.bouncycastle.asn1.pkcs.RSAPublicKey;

import java.math.BigInteger;

/**
 * PKCS#1 RSAPublicKey (DER)
 */
public final class KSPkcs1PublicKey {
    public BigInteger modulus;
    public BigInteger publicExponent;

    public KSPkcs1PublicKey(byte[] der) throws RSKSWException {
        try {
            RSAPublicKey key = RSAPublicKey.getInstance(der);
            modulus = key.getModulus();
            publicExponent = key.getPublicExponent();
        } catch (Exception e) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_PKCS1_WRONG_KEY_TYPE);
        }
    }
}
