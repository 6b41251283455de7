/*
 * Generates a 102-character key and later derives a 16-character subkey from it. The key is a
 * two-digit offset followed by 100 random letters or digits. EncKey slices the body at that
 * offset, so randomKey and EncKey must agree on this layout. SecureKey returns the bytes of that
 * subkey.
 */
package kr.co.cu.commonmodule.utils;

import java.security.SecureRandom;

/**
 * 암호화 키 생성 유틸
 *
 */
public class EncKeyUtil {
    private static final String TAG = EncKeyUtil.class.getSimpleName();
    private static SecureRandom random = new SecureRandom();

    private static final String DIGIT = "0123456789";
    private static final String ALPHA_NUM = DIGIT + "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "abcdefghijklmnopqrstuvwxyz";

    /**
     * Draws two digits (00–99) and retries recursively until the value lies in 1–80, which keeps
     * offset plus 16 within the 100-character body; for example, offset 80 takes body characters
     * 80 to 95.
     */
    private static String randomOffset() {
        StringBuilder sb = new StringBuilder(2);
        for (int i = 0; i < 2; i++)
            sb.append(DIGIT.charAt(random.nextInt(DIGIT.length())));

        if(Integer.parseInt(sb.toString()) >= 1 && Integer.parseInt(sb.toString()) <= 80) {
            return sb.toString();
        }

        return randomOffset();
    }

    public static String randomKey() {
        StringBuilder sb = new StringBuilder(102);
        sb.append(randomOffset());
        for (int i = 0; i < 100; i++)
            sb.append(ALPHA_NUM.charAt(random.nextInt(ALPHA_NUM.length())));

        return sb.toString();
    }

    public static byte[] SecureKey(String key) {
        return EncKey(key).getBytes();
    }

    public static String EncKey(String key) {

        String offset = key.substring(0, 2);
        String body   = key.substring(2);
        String regKey = body.substring(Integer.parseInt(offset), Integer.parseInt(offset) + 16);

        LogUtil.d(TAG, key.length() + " ");
        LogUtil.d(TAG, body.length() + " ");
        LogUtil.d(TAG, regKey.length() + " ");

        return regKey;
    }
}
