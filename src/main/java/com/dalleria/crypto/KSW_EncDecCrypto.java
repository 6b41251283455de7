/*
 * Encrypts and decrypts bytes with SEED-CBC under a key and IV tied to this app on this device.
 * The constructor hashes the package name joined with ANDROID_ID once, and both methods reuse that
 * result.
 */
package com.dalleria.crypto;

import android.content.Context;
import android.provider.Settings;

import com.dalleria.ksw.RSKSWUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 기기에 묶인 간단 암호화 (SEED-CBC, 키와 IV 는 패키지 이름과 ANDROID_ID 의 SHA-256)
 */
public final class KSW_EncDecCrypto {
    /**
     * The first 16 bytes of the 32-byte SHA-256 digest go into key and the last 16 into iv, so the
     * digest is split evenly with no overlap.
     */
    private final byte[] key = new byte[16];
    private final byte[] iv = new byte[16];

    public KSW_EncDecCrypto(Context ctx) {
        try {
            String id = ctx.getPackageName() + Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(id.getBytes(StandardCharsets.UTF_8));
            System.arraycopy(hash, 0, key, 0, 16);
            System.arraycopy(hash, 16, iv, 0, 16);
        } catch (Exception e) {
            // Any failure, such as SHA-256 being unavailable, makes construction throw, so no
            // instance exists with all-default key bytes.
            throw new IllegalStateException(e);
        }
    }

    public byte[] simpleEnc(byte[] data) {
        return RSKSWUtils.encryptSeed(data, key, iv);
    }

    public byte[] simpleDec(byte[] data) {
        return RSKSWUtils.decryptSeed(data, key, iv);
    }
}
