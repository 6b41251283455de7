/*
 * Checked exception for the crypto code, built from a message, from nothing, or from an error
 * number that becomes its decimal text. It also holds the string decoder that callers use to build
 * messages.
 */
package com.dalleria.mvaccine.crypto;

public final class CryptoException extends Exception {
    private static final long serialVersionUID = 1L;

    public CryptoException(String string) {
        super(string);
    }

    public CryptoException() {
    }

    public CryptoException(int errNum) {
        super(Integer.toString(errNum));
    }

    public static String decodeString(Object object) {
        String string = (String)object;
        int length = string.length();
        char[] arrayChar = new char[length];
        for (int index = length - 1; index >= 0; --index) {
            char item = string.charAt(index);
            // The post-decrement here together with the loop's own --index moves two characters
            // per pass. The later character of each pair is XORed with 16 and the earlier one with
            // 29, counting pairs from the end.
            arrayChar[index--] = (char)(item ^ 16);
            if (index < 0) break;
            arrayChar[index] = (char)(string.charAt(index) ^ 29);
        }
        String newString = new String(arrayChar);
        return newString;
    }

    // Another name of decodeString, used by the callers.
    public static String decode(Object o) {
        return decodeString(o);
    }
}
