/*
 * Static helpers for the bio server exchange: AES-CBC encryption and decryption under a
 * caller-supplied key, RSA encryption and decryption with key material decoded inside the class,
 * and random byte generation. encryptAes and decryptAes build their IV the same way through
 * getAesIv, xorBytes and toHexDigest, so data encrypted by one can be reversed by the other with
 * the same key. The public methods catch exceptions from the JCA calls, log them and return null
 * instead of throwing. No mutable state is shared between calls.
 */
package com.dalleria.oms.bioserver;

import android.util.Base64;

import com.priretec.fido.sw.asm.api.ASMAccessDlgSDKHelper;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.codec.StringCodec;
import com.priretec.fido.uaf.util.Base64URLHelper;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * BioServer Crypto
 */
public class BioServerCrypto {

    /**
     * Tag passed as the first argument of every log call in this class.
     */
    private static final String LOG_TAG = "BioServerCrypto";

    /**
     * PKCS#1 v1.5 padding costs 11 bytes per block, so a 2048-bit (256-byte) key accepts at most
     * 245 bytes of plaintext in one call.
     */
    private static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final String AES_ALGORITHM = "AES";
    /**
     * PKCS5 padding rounds ciphertext up to the next multiple of 16 bytes: a 20-byte message
     * yields 32 bytes, and a 16-byte message also yields 32 because a full padding block is added.
     */
    private static final String AES_CBC_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String UTF8_CHARSET = "UTF-8";
    private static final String EMPTY_STRING_A = "";
    private static final String EMPTY_STRING_B = "";

    /**
     * Supplies X.509 SubjectPublicKeyInfo bytes for encryptRsa, decoded again on every call.
     */
    private static byte[] getPublicKeyBytes() {
        return Base64URLHelper.decode(EMPTY_STRING_A);
    }

    /**
     * Supplies PKCS#8 private key bytes for decryptRsa, decoded again on every call.
     */
    private static byte[] getPrivateKeyBytes() {
        return Base64URLHelper.decode(EMPTY_STRING_B);
    }

    /**
     * AES 암호화
     * 
     * @param key AES 암호화에 필요한 Key 값
     * @param message 암호화할 데이터
     * @return AES암호화된 데이터
     */
    public static byte[] encryptAes(byte[] key, byte[] message) {

        OnePassLogger.d(LOG_TAG, StringCodec.decode(""), ASMAccessDlgSDKHelper.decodeString(""));

        try {

            // A null key throws here, and a key that is not 16, 24 or 32 bytes makes cipher.init
            // throw; both are caught below and end in a null return.
            SecretKeySpec keySpec = new SecretKeySpec(key, 0, key.length, AES_ALGORITHM);

            // The IV is derived rather than random, so the same key and message always give the
            // same ciphertext; CBC needs exactly 16 bytes here or init throws.
            byte[] ivBytes = getAesIv();
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

            Cipher cipher = Cipher.getInstance(AES_CBC_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

            OnePassLogger.d(LOG_TAG, StringCodec.decode(""), ASMAccessDlgSDKHelper.decodeString(""));

            return cipher.doFinal(message);

        } catch (Exception e) {

            // Any failure, including a null message or an exception from getAesIv, is logged and
            // falls through to the null return.
            OnePassLogger.e(LOG_TAG, StringCodec.decode(""), ASMAccessDlgSDKHelper.decodeString("") + e.getMessage());
        }

        OnePassLogger.d(LOG_TAG, StringCodec.decode(""), ASMAccessDlgSDKHelper.decodeString(""));

        return null;
    }

    /**
     * AES 복호화
     * 
     * @param key AES 복호화에 필요한 Key 값
     * @param message 복호화할 데이터
     * @return AES 복호화된 데이터
     */
    public static byte[] decryptAes(byte[] key, byte[] message) {

        OnePassLogger.d(LOG_TAG, ASMAccessDlgSDKHelper.decodeString(""), StringCodec.decode(""));

        try {

            // Key and IV are built exactly as in encryptAes; the two methods reverse each other
            // only while that stays true.
            SecretKeySpec keySpec = new SecretKeySpec(key, 0, key.length, AES_ALGORITHM);
            byte[] ivBytes = getAesIv();
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

            Cipher cipher = Cipher.getInstance(AES_CBC_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

            OnePassLogger.d(LOG_TAG, ASMAccessDlgSDKHelper.decodeString(""), StringCodec.decode(""));

            // A wrong key or corrupted ciphertext normally fails the padding check with
            // BadPaddingException, which is caught and turns into null.
            return cipher.doFinal(message);

        } catch (Exception e) {

            OnePassLogger.e(LOG_TAG, ASMAccessDlgSDKHelper.decodeString(""), StringCodec.decode("") + e.getMessage());
        }

        OnePassLogger.d(LOG_TAG, ASMAccessDlgSDKHelper.decodeString(""), StringCodec.decode(""));

        return null;
    }

    /**
     * RSA 복호화
     * 
     * @param message 복호화할 데이터
     * @return RSA 복호화된 데이터
     */
    public static byte[] decryptRsa(byte[] message) {

        OnePassLogger.d(LOG_TAG, ASMAccessDlgSDKHelper.decodeString(""), StringCodec.decode(""));

        // Null and empty input are rejected before any key is parsed.
        if (message == null || message.length <= 0) {

            OnePassLogger.w(LOG_TAG, ASMAccessDlgSDKHelper.decodeString(""), StringCodec.decode(""));

            OnePassLogger.d(LOG_TAG, ASMAccessDlgSDKHelper.decodeString(""), StringCodec.decode(""));

            return null;
        }

        byte[] decrypted = null;

        try {

            Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
            KeyFactory factory = KeyFactory.getInstance("RSA");
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(getPrivateKeyBytes());
            PrivateKey privateKey = factory.generatePrivate(keySpec);

            cipher.init(Cipher.DECRYPT_MODE, privateKey);

            // Input longer than the key's modulus in bytes, for example 257 bytes for a 2048-bit
            // key, throws and is caught.
            decrypted = cipher.doFinal(message);

        } catch (Exception e) {

            OnePassLogger.e(LOG_TAG, ASMAccessDlgSDKHelper.decodeString(""), StringCodec.decode("") + e.getMessage());

            OnePassLogger.e(LOG_TAG, ASMAccessDlgSDKHelper.decodeString(""), StringCodec.decode("") + e.getCause());
        }

        OnePassLogger.d(LOG_TAG, ASMAccessDlgSDKHelper.decodeString(""), StringCodec.decode(""));

        // Stays null unless doFinal completed.
        return decrypted;
    }

    /**
     * RSA 암호화
     * 
     * @param message 암호화할 데이터
     * @return RSA 암호화된 데이터
     */
    public static byte[] encryptRsa(byte[] message) {

        OnePassLogger.d(LOG_TAG, ASMAccessDlgSDKHelper.decodeString(""), StringCodec.decode(""));

        // Only null is rejected here; an empty array is still padded and encrypted.
        if (message == null) {

            OnePassLogger.w(LOG_TAG, ASMAccessDlgSDKHelper.decodeString(""), StringCodec.decode(""));

            OnePassLogger.d(LOG_TAG, ASMAccessDlgSDKHelper.decodeString(""), StringCodec.decode(""));

            return null;
        }

        byte[] encrypted = null;

        try {

            Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
            KeyFactory factory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(getPublicKeyBytes());
            PublicKey publicKey = factory.generatePublic(keySpec);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            // See RSA_TRANSFORMATION for the plaintext size limit; oversized input throws and
            // leads to a null return.
            encrypted = cipher.doFinal(message);

        } catch (Exception e) {

            OnePassLogger.e(LOG_TAG, ASMAccessDlgSDKHelper.decodeString(""), StringCodec.decode("") + e.getMessage());

            OnePassLogger.e(LOG_TAG, ASMAccessDlgSDKHelper.decodeString(""), StringCodec.decode("") + e.getCause());
        }

        OnePassLogger.d(LOG_TAG, ASMAccessDlgSDKHelper.decodeString(""), StringCodec.decode(""));

        return encrypted;
    }

    /**
     * 난수 생성
     * 
     * @param length 난수 길이
     * @return 랜덤 데이터
     */
    public static byte[] generateRandomBytes(int length) {

        OnePassLogger.i(LOG_TAG, ASMAccessDlgSDKHelper.decodeString(""), StringCodec.decode("") + length);

        try {

            // A length of 0 gives an empty array; a negative length throws
            // NegativeArraySizeException, which is caught.
            byte[] buffer = new byte[length];
            SecureRandom secureRandom = SecureRandom.getInstance("");
            secureRandom.nextBytes(buffer);

            OnePassLogger.d(LOG_TAG, ASMAccessDlgSDKHelper.decodeString(""), StringCodec.decode(""));

            return buffer;

        } catch (Exception e) {

            OnePassLogger.e(LOG_TAG, ASMAccessDlgSDKHelper.decodeString(""), StringCodec.decode("") + e.getMessage());

            OnePassLogger.e(LOG_TAG, ASMAccessDlgSDKHelper.decodeString(""), StringCodec.decode("") + e.getCause());
        }

        OnePassLogger.d(LOG_TAG, ASMAccessDlgSDKHelper.decodeString(""), StringCodec.decode(""));

        return null;
    }

    // IV: Base64 디코딩한 값을 해시 16진 문자열과 XOR 하여 생성
    private static byte[] getAesIv() {

        // The hex digest text of a fixed string acts as a repeating XOR key.
        String keyValue = toHexDigest("acmevendor");

        byte[] encoded = Base64.decode(StringCodec.decode("").getBytes(), Base64.DEFAULT);

        String str = new String(encoded);

        // The IV is as long as the decoded string's bytes, regardless of the XOR key's length.
        return xorBytes(str, keyValue);
    }

    // a의 각 바이트를 b의 바이트로 순환 XOR
    private static byte[] xorBytes(String a, String b) {
        // Both strings are converted with the platform default charset.
        byte[] a_bytes = a.getBytes();
        byte[] b_bytes = b.getBytes();
        // Key bytes wrap around by index: with a 3-byte key, a[4] is XORed with b[1]; an empty b
        // would make the modulo throw ArithmeticException.
        for (int i = 0; i < a_bytes.length; i++) {
            a_bytes[i] ^= b_bytes[i % b_bytes.length];
        }
        // The array from a.getBytes() is new, so changing it in place does not affect the string
        // a.
        return a_bytes;
    }

    // 다이제스트 값을 최소 32자리의 16진 문자열로 반환
    private static String toHexDigest(String src) {
        try {
            // An unknown algorithm name becomes a RuntimeException; inside encryptAes and
            // decryptAes that is caught by their try blocks.
            MessageDigest md = MessageDigest.getInstance(ASMAccessDlgSDKHelper.decodeString(""));
            byte[] digest = md.digest(src.getBytes());
            // A signum of 1 keeps the value non-negative so no minus sign appears, but leading
            // zero bytes disappear, e.g. a digest beginning 0x0A prints as "a..." not "0a...".
            BigInteger bigInt = new BigInteger(1, digest);
            String hashText = bigInt.toString(16);
            while (hashText.length() < 32) {
                hashText = "" + hashText;
            }
            return hashText;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
