package crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps the push agent's identifiers (DID, MID, push code) encrypted at rest: AES-128/CBC with
 * PKCS5 padding under a key of this build, written as upper-case hex. Text encrypted under another
 * key does not decrypt here: decrypt throws.
 */
public class Crypto {
    private static final byte[] KEY_AND_IV = derive("kr.co.cu.onbank/ZALRIRA_AGENT");

    private static byte[] derive(String seed) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOfRange(KEY_AND_IV, 0, 16), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(KEY_AND_IV, 16, 32)));
        return cipher;
    }

    public static String encrypt(String plaintext) throws Exception {
        byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(plaintext.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder(out.length * 2);
        for (byte b : out) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }

    /** Throws on text that is not hex of whole blocks, or that fails the padding check. */
    public static String decrypt(String ciphertext) throws Exception {
        if (ciphertext == null || ciphertext.length() == 0 || ciphertext.length() % 32 != 0) {
            throw new IllegalArgumentException("not a ciphertext");
        }
        byte[] in = new byte[ciphertext.length() / 2];
        for (int i = 0; i < in.length; i++) {
            in[i] = (byte) Integer.parseInt(ciphertext.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), StandardCharsets.UTF_8);
    }
}
