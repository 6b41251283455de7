package com.quarira.transkey.crypto;

import android.util.Base64;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Wraps the keypad's secure key for a server with an EC public key: the ECC counterpart of
 * RsaSecureKeyBuilder.buildSecureKey, called with the same arguments where the caller has an
 * ECC key instead of an RSA key (mTK_ecc_public_key).
 * <p>
 * The tree does not fix the format; this is our own choice:
 * <ul>
 * <li>the public key is Base64 of an X.509 SubjectPublicKeyInfo, as for RSA;</li>
 * <li>the secure key is encrypted with ECIES (Bouncy Castle's "ECIES": ECDH with an ephemeral
 * key, KDF2-SHA1, XOR stream, HMAC-SHA1 tag) and Base64-encoded without line breaks;</li>
 * <li>the text is framed as RsaSecureKeyBuilder frames it, so one reader serves both:
 * length of the wrapped key (4 decimal digits), the wrapped key, random a-z/0-9 padding up to
 * 256 characters, length of the data (4 decimal digits), the data.</li>
 * </ul>
 * As RsaSecureKeyBuilder does, a failure hands back null.
 */
public class EccEncryptor {
    private static final int FRAME = 256;

    public static String encryptSecureKey(String base64PublicKey, String plainData, byte[] keyBytes) {
        try {
            String wrapped = Base64.encodeToString(eciesEncrypt(base64PublicKey, keyBytes), Base64.NO_WRAP);
            StringBuilder out = new StringBuilder(String.format("%04d", wrapped.length())).append(wrapped);
            SecureRandom random = new SecureRandom();
            for (int i = wrapped.length(); i < FRAME; i++) {
                out.append(random.nextBoolean() ? (char) ('a' + random.nextInt(26)) : (char) ('0' + random.nextInt(10)));
            }
            return out.append(String.format("%04d", plainData.length())).append(plainData).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] eciesEncrypt(String base64PublicKey, byte[] plaintext) throws Exception {
        BouncyCastleProvider provider = new BouncyCastleProvider();
        PublicKey publicKey = KeyFactory.getInstance("EC", provider)
                .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("ECIES", provider);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey, new SecureRandom());
        return cipher.doFinal(plaintext);
    }
}
