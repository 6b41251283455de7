package com.quarira.transkey.sha;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * SEED (KISA, 128-bit key, 16-byte blocks) in CBC mode without padding, over Bouncy Castle.
 * An IV shorter than a block is filled up with zero bytes (an empty IV is the zero IV).
 */
public class SSCrypto_SeedCBC {
    private static final int BLOCK = 16;
    private byte[] key;

    public void SeedContext_SetKey(byte[] key) {
        this.key = key;
    }

    public void SeedContext_EncryptCbc(byte[] iv, byte[] in, int length, byte[] out) {
        crypt(true, iv, in, length, out);
    }

    public void SeedContext_DecryptCbc(byte[] iv, byte[] in, int length, byte[] out) {
        crypt(false, iv, in, length, out);
    }

    /** Encrypts the decoded keypad data (a whole number of blocks) for a PBKDF2-derived key. */
    public void SeedContext_PBKDFEncryptCbc(byte[] iv, byte[] in, int length, byte[] out) {
        crypt(true, iv, in, length, out);
    }

    private void crypt(boolean encrypt, byte[] iv, byte[] in, int length, byte[] out) {
        if (length % BLOCK != 0) {
            throw new IllegalArgumentException("SEED-CBC: length is not a multiple of 16: " + length);
        }
        byte[] fullIv = new byte[BLOCK];
        if (iv != null) {
            System.arraycopy(iv, 0, fullIv, 0, Math.min(iv.length, BLOCK));
        }
        BufferedBlockCipher cipher = new BufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), fullIv));
        cipher.processBytes(in, 0, length, out, 0);
    }
}
