// Stand-in for KISA's SEED-CBC reference code: SEED (first 16 key bytes) in CBC mode with PKCS#7
// padding, on Bouncy Castle's SEEDEngine.
package kr.co.solledor.sasapi.crypt;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.util.Arrays;

public class KISA_SEED_CBC {
    public static byte[] SEED_CBC_Encrypt(byte[] key, byte[] iv, byte[] in, int offset, int length) {
        return run(true, key, iv, in, offset, length);
    }

    public static byte[] SEED_CBC_Decrypt(byte[] key, byte[] iv, byte[] in, int offset, int length) {
        return run(false, key, iv, in, offset, length);
    }

    private static byte[] run(boolean encrypt, byte[] key, byte[] iv, byte[] in, int offset, int length) {
        BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key, 0, 16), iv, 0, 16));
        byte[] out = new byte[cipher.getOutputSize(length)];
        try {
            int n = cipher.processBytes(in, offset, length, out, 0);
            n += cipher.doFinal(out, n);
            return n == out.length ? out : Arrays.copyOf(out, n);
        } catch (InvalidCipherTextException e) {
            throw new IllegalArgumentException("SEED-CBC: " + e.getMessage(), e);
        }
    }
}
