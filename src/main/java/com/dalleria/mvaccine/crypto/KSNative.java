package com.dalleria.mvaccine.crypto;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSABlindedEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;

import java.math.BigInteger;
import java.security.SecureRandom;

// Java in place of the library's native calls: Diffie-Hellman (128-byte values, 1024-bit MODP group) and
// PKCS#1 v1.5 RSA (Bouncy Castle): signatures, encryption to a public key, verification.
// Keys are DER: RSAPrivateKey and RSAPublicKey. A signature over a hash carries its DigestInfo, an "Other" one does not.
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

    // Signs the SHA-1 (1024-bit key) or SHA-256 hash of the data.
    public static int nativePkcs1Sign(byte[] signature, byte[] data, int length, byte[] key, int keyLength, int signatureLength) {
        return sign(signature, hash(data, length, signatureLength <= 128 ? 20 : 32), key, keyLength, signatureLength, true);
    }

    // Signs data that is already a hash (20 bytes SHA-1, else SHA-256).
    public static int nativePkcs1SignWithHash(byte[] signature, byte[] data, int length, byte[] key, int keyLength, int signatureLength) {
        return sign(signature, java.util.Arrays.copyOf(data, length), key, keyLength, signatureLength, true);
    }

    public static int nativePkcs1SignOther(byte[] signature, byte[] data, int length, byte[] key, int keyLength, int signatureLength) {
        return sign(signature, hash(data, length, signatureLength <= 128 ? 20 : 32), key, keyLength, signatureLength, false);
    }

    public static int nativePkcs1SignOtherWithHash(byte[] signature, byte[] data, int length, byte[] key, int keyLength, int signatureLength) {
        return sign(signature, java.util.Arrays.copyOf(data, length), key, keyLength, signatureLength, false);
    }

    // Encrypts data (type 2 padding) to the public key; 0, or -1.
    public static int nativeEmeEncrypt(byte[] out, byte[] publicKey, int keyLength, byte[] data, int length) {
        try {
            PKCS1Encoding rsa = new PKCS1Encoding(new RSABlindedEngine());
            rsa.init(true, publicKey(publicKey, keyLength));
            byte[] c = rsa.processBlock(data, 0, length);
            if (c.length > out.length) {
                return -1;
            }
            System.arraycopy(c, 0, out, 0, c.length);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    // 0 when the signature (with its DigestInfo) is the public key's over the data; -1 otherwise.
    // hashCode: the caller's hash code; the DigestInfo names the hash.
    public static int nativePkcs1Verify(byte[] signature, int signatureLength, byte[] publicKey, int keyLength, byte[] data, int length, int hashCode) {
        try {
            PKCS1Encoding rsa = new PKCS1Encoding(new RSABlindedEngine());
            rsa.init(false, publicKey(publicKey, keyLength));
            DigestInfo info = DigestInfo.getInstance(rsa.processBlock(signature, 0, signatureLength));
            boolean sha1 = OIWObjectIdentifiers.idSHA1.equals(info.getAlgorithmId().getAlgorithm());
            return java.util.Arrays.equals(info.getDigest(), hash(data, length, sha1 ? 20 : 32)) ? 0 : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    private static int sign(byte[] signature, byte[] hash, byte[] key, int keyLength, int signatureLength, boolean digestInfo) {
        try {
            byte[] block = hash;
            if (digestInfo) {
                block = new DigestInfo(new AlgorithmIdentifier(hash.length == 20 ? OIWObjectIdentifiers.idSHA1
                        : NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE), hash).getEncoded(ASN1Encoding.DER);
            }
            RSAPrivateKey k = RSAPrivateKey.getInstance(java.util.Arrays.copyOf(key, keyLength));
            PKCS1Encoding rsa = new PKCS1Encoding(new RSABlindedEngine());
            rsa.init(true, new RSAPrivateCrtKeyParameters(k.getModulus(), k.getPublicExponent(), k.getPrivateExponent(),
                    k.getPrime1(), k.getPrime2(), k.getExponent1(), k.getExponent2(), k.getCoefficient()));
            byte[] s = rsa.processBlock(block, 0, block.length);
            if (s.length != signatureLength || s.length > signature.length) {
                return -1;
            }
            System.arraycopy(s, 0, signature, 0, s.length);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    private static RSAKeyParameters publicKey(byte[] key, int keyLength) {
        RSAPublicKey k = RSAPublicKey.getInstance(java.util.Arrays.copyOf(key, keyLength));
        return new RSAKeyParameters(false, k.getModulus(), k.getPublicExponent());
    }

    private static byte[] hash(byte[] data, int length, int size) {
        org.bouncycastle.crypto.Digest d = size == 20 ? new SHA1Digest() : new SHA256Digest();
        byte[] out = new byte[d.getDigestSize()];
        d.update(data, 0, length);
        d.doFinal(out, 0);
        return out;
    }
}
