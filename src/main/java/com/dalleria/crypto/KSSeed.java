/*
 * Runs SEED in CBC mode through Bouncy Castle on whole blocks only. Both directions share run,
 * which checks sizes and maps failures to SDK error codes. Callers such as KSPkcs8Util add and
 * strip padding themselves.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * SEED-CBC (패딩 없음). 입력 길이는 16의 배수여야 한다.
 */
public final class KSSeed {
    public byte[] CBCEncrypt(byte[] data, byte[] key, byte[] iv) throws RSKSWException {
        return run(true, data, key, iv);
    }

    public byte[] CBCDecrypt(byte[] data, byte[] key, byte[] iv) throws RSKSWException {
        return run(false, data, key, iv);
    }

    private static byte[] run(boolean encrypt, byte[] data, byte[] key, byte[] iv) throws RSKSWException {
        // Data must be a non-empty multiple of 16 bytes, and key and IV exactly 16 bytes each; 32
        // bytes of data is two blocks, 30 bytes is rejected.
        if (data == null || data.length == 0 || data.length % 16 != 0 || key == null || key.length != 16
                || iv == null || iv.length != 16) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
        }
        try {
            BufferedBlockCipher cipher = new BufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
            cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
            // The output has the same length as the input because no padding is added or removed.
            byte[] out = new byte[data.length];
            int len = cipher.processBytes(data, 0, data.length, out, 0);
            cipher.doFinal(out, len);
            return out;
        } catch (Exception e) {
            // The error code tells encryption failures apart from decryption failures.
            throw new RSKSWException(encrypt ? RSKSWException.RSKSW_ERR_SYM : RSKSWException.RSKSW_ERR_SYM_DEC_FAILED);
        }
    }
}
