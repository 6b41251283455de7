package com.dalvebex.reader.crypto;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Encrypts scan data for the server: each call takes a fresh AES-256 key, encrypts the data with
 * AES/GCM and the key with the server's RSA public key (Base64 X.509).
 * Output: 2-byte length of the wrapped key, the wrapped key, the 12-byte IV, the ciphertext.
 */
public class CryptoScanData {
    private static CryptoScanData instance;
    private final SecureRandom random = new SecureRandom();
    private long altTimeStamp;
    private KeyPair deviceKey;

    public static synchronized CryptoScanData getInstance() {
        if (instance == null) {
            instance = new CryptoScanData();
        }
        return instance;
    }

    /** The encrypted data, or null when the data is missing or the key is not an RSA public key. */
    public byte[] generateCryptoScanData(byte[] data, String publicKey) {
        if (data == null || publicKey == null) {
            return null;
        }
        try {
            PublicKey rsa = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            SecretKey aes = generator.generateKey();
            Cipher wrap = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            wrap.init(Cipher.ENCRYPT_MODE, rsa);
            byte[] wrapped = wrap.doFinal(aes.getEncoded());
            byte[] iv = new byte[12];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, aes, new GCMParameterSpec(128, iv));
            byte[] body = cipher.doFinal(data);
            return ByteBuffer.allocate(2 + wrapped.length + iv.length + body.length)
                    .putShort((short) wrapped.length).put(wrapped).put(iv).put(body).array();
        } catch (Exception e) {
            return null;
        }
    }

    /** SHA-256 (hex, 64 chars) of user, device and the time of the request, which getAltTimeStamp gives. */
    public String generateSignData(String userId, String deviceId) {
        altTimeStamp = System.currentTimeMillis();
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((userId + "|" + deviceId + "|" + altTimeStamp).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public long getAltTimeStamp() {
        return altTimeStamp;
    }

    /** The device's public key (Base64 X.509), made once per process. */
    public synchronized String getDeviceCert() {
        try {
            if (deviceKey == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                deviceKey = generator.generateKeyPair();
            }
            return Base64.encodeToString(deviceKey.getPublic().getEncoded(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
