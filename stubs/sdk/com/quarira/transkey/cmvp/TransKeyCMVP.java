// Stand-in for the keypad vendor's native validated crypto module (CMVP, a JNI library that is
// not in this tree). There is no native module here: InitModule reports failure, so
// CMVP_Wrapper stays uninitialised and Global.useModule stays 0. The calls that CMVP_Wrapper
// makes do their work in Java (SEED-CBC over Bouncy Castle, SecureRandom).
package com.quarira.transkey.cmvp;

import android.content.Context;

import com.quarira.transkey.sha.SSCrypto_SeedCBC;

import java.security.SecureRandom;

public class TransKeyCMVP {
    private final SecureRandom random = new SecureRandom();

    public String getModulePath(Context context) {
        return context.getApplicationInfo().nativeLibraryDir;
    }

    /** 1 when the native module is loaded; there is none here. */
    public int InitModule(String modulePath) {
        return 0;
    }

    public byte[] GenerateSeedKey() {
        return getRandom(16);
    }

    public byte[] getRandom(int length) {
        byte[] data = new byte[length];
        random.nextBytes(data);
        return data;
    }

    public byte[] encryptData(byte[] data, int length, int mode, byte[] key, int blockSize) {
        return crypt(true, data, length, key);
    }

    public byte[] decryptData(byte[] data, int length, int mode, byte[] key, int blockSize) {
        return crypt(false, data, length, key);
    }

    private byte[] crypt(boolean encrypt, byte[] data, int length, byte[] key) {
        SSCrypto_SeedCBC seed = new SSCrypto_SeedCBC();
        seed.SeedContext_SetKey(key);
        byte[] out = new byte[length];
        if (encrypt) {
            seed.SeedContext_EncryptCbc(new byte[0], data, length, out);
        } else {
            seed.SeedContext_DecryptCbc(new byte[0], data, length, out);
        }
        return out;
    }
}
