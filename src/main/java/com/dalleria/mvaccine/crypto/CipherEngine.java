/*
 * Decrypts and encrypts private-key data with SEED-CBC. Key and IV come either from iterated SHA-1
 * over the password and salt (apply, encryptWithIv) or from a PBKDF2 key with the IV given at
 * construction (applyDirect). Decryption strips the padding and returns null when the last byte is
 * out of range. encryptWithIv adds padding before encrypting. Errors from SHA-1, PBKDF2 or SEED
 * are rethrown as CryptoException.
 */
package com.dalleria.mvaccine.crypto;

import com.dalleria.crypto.KSPkcs5;
import com.dalleria.crypto.KSSeed;

import java.security.MessageDigest;

// Password-based SEED-CBC of a private key file (SealedDataCodec).
// Modes 4 and 15 (PBES1, alike here): key and IV from SHA-1 iterated over password and salt (apply, encryptWithIv);
// mode 13 (PBES2, applyDirect): PBKDF2 key, IV from the file.
public final class CipherEngine {
    private final byte[] cipherIv;
    private int cipherMode = 15;

    public CipherEngine() {
        this(null);
    }

    public CipherEngine(byte[] cipherIv) {
        this.cipherIv = cipherIv;
    }

    public void setCipherMode(int mode) {
        this.cipherMode = mode;
    }

    public byte[] apply(byte[] data, byte[] password, byte[] salt, int iterations) throws CryptoException {
        byte[][] keyIv = pbes1(password, salt, iterations);
        // Steps run in order: derive key and IV, decrypt, then strip the padding. A wrong password
        // usually shows up as a null result.
        return unpad(seed(false, data, keyIv[0], keyIv[1]));
    }

    public byte[] applyDirect(byte[] data, byte[] password, byte[] salt, int iterations) throws CryptoException {
        try {
            // A 16-byte key comes from PBKDF2. The IV is cipherIv as passed to the constructor,
            // and the no-argument constructor leaves it null.
            byte[] key = new KSPkcs5().PBKDF2(password, salt, iterations, 16);
            return unpad(seed(false, data, key, cipherIv));
        } catch (com.dalleria.ksw.RSKSWException e) {
            throw new CryptoException(e.toString());
        }
    }

    public byte[] encryptWithIv(byte[] plainText, byte[] password, byte[] salt, int iterations) throws CryptoException {
        byte[][] keyIv = pbes1(password, salt, iterations);
        // Always adds 1 to 16 bytes. A 32-byte input gets a full block of sixteen 16s; a 30-byte
        // input gets two bytes of value 2.
        int pad = 16 - plainText.length % 16;
        byte[] padded = new byte[plainText.length + pad];
        System.arraycopy(plainText, 0, padded, 0, plainText.length);
        for (int i = plainText.length; i < padded.length; i++) {
            padded[i] = (byte) pad;
        }
        return seed(true, padded, keyIv[0], keyIv[1]);
    }

    /**
     * The first round hashes the password then the salt, and each later round hashes the previous
     * digest, so 1 iteration means a single hash. The key is the first 16 bytes of the final
     * 20-byte digest. The IV is the first 16 bytes of SHA-1 over that digest's last 4 bytes. Each
     * digest call resets the MessageDigest, so no state carries between rounds.
     */
    private byte[][] pbes1(byte[] password, byte[] salt, int iterations) throws CryptoException {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(password);
            sha1.update(salt);
            byte[] dk = sha1.digest();
            for (int i = 1; i < iterations; i++) {
                dk = sha1.digest(dk);
            }
            byte[] key = new byte[16];
            System.arraycopy(dk, 0, key, 0, 16);
            byte[] iv = new byte[16];
            System.arraycopy(sha1.digest(new byte[]{dk[16], dk[17], dk[18], dk[19]}), 0, iv, 0, 16);
            return new byte[][]{key, iv};
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new CryptoException(e.toString());
        }
    }

    private static byte[] seed(boolean encrypt, byte[] data, byte[] key, byte[] iv) throws CryptoException {
        try {
            return encrypt ? new KSSeed().CBCEncrypt(data, key, iv) : new KSSeed().CBCDecrypt(data, key, iv);
        } catch (com.dalleria.ksw.RSKSWException e) {
            throw new CryptoException(e.toString());
        }
    }

    // Drops the padding; null when it is not valid (a wrong password).
    private static byte[] unpad(byte[] data) {
        // The byte is read as signed, so values from 0x80 upward are negative and rejected, along
        // with 0 and anything above 16. For example, a last byte of 0x05 drops 5 bytes.
        int pad = data[data.length - 1];
        if (pad < 1 || pad > 16) {
            return null;
        }
        byte[] out = new byte[data.length - pad];
        System.arraycopy(data, 0, out, 0, out.length);
        return out;
    }
}
