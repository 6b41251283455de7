/*
 * Encrypts and decrypts text with SEED. getSeedRoundKey packs a key string into four ints, and
 * process unpacks them into the 16-byte key, runs the padded cipher, and trims the output to its
 * real length.
 */
package com.teltara.solution.ymobilemonitor.library.common.encdecutil;

import android.util.Base64;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

import java.nio.charset.StandardCharsets;

/**
 * SEED (128-bit key, ECB, PKCS#7 padding) over text, with the cipher text in Base64.
 */
public class SEEDUtil {

    /**
     * The key string's UTF-8 bytes, cut or zero-padded to 16, as four big-endian words.
     */
    public static int[] getSeedRoundKey(String key) {
        byte[] raw = key.getBytes(StandardCharsets.UTF_8);
        int[] roundKey = new int[4];
        for (int i = 0; i < 16; i++) {
            int b = i < raw.length ? raw[i] & 0xff : 0;
            // Shifts each byte into its word: for "abc", word 0 is 0x61626300 and the other words
            // are 0; bytes past the sixteenth are ignored.
            roundKey[i / 4] = (roundKey[i / 4] << 8) | b;
        }
        return roundKey;
    }

    public static String getSeedEncrypt(String plain, int[] roundKey) throws Exception {
        byte[] out = process(true, plain.getBytes(StandardCharsets.UTF_8), roundKey);
        // Base64.DEFAULT wraps lines and ends with a newline, which decode accepts; 5 bytes of
        // plain text give 16 cipher bytes and 24 Base64 characters.
        return Base64.encodeToString(out, Base64.DEFAULT);
    }

    public static String getSeedDecrypt(String cipherText, int[] roundKey) throws Exception {
        byte[] out = process(false, Base64.decode(cipherText, Base64.DEFAULT), roundKey);
        return new String(out, StandardCharsets.UTF_8);
    }

    private static byte[] process(boolean encrypt, byte[] in, int[] roundKey) throws Exception {
        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++) {
            // Reverses getSeedRoundKey by taking each word's bytes high to low.
            key[i] = (byte) (roundKey[i / 4] >>> (24 - 8 * (i % 4)));
        }
        BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SEEDEngine());
        cipher.init(encrypt, new KeyParameter(key));
        byte[] out = new byte[cipher.getOutputSize(in.length)];
        int len = cipher.processBytes(in, 0, in.length, out, 0);
        // When decrypting, doFinal strips the padding and throws on bad padding, for example with
        // a wrong key.
        len += cipher.doFinal(out, len);
        byte[] result = new byte[len];
        // getOutputSize is only an upper bound, so the buffer is cut to the bytes actually
        // produced.
        System.arraycopy(out, 0, result, 0, len);
        return result;
    }
}
