/*
 * Holds a password, a salt and the last ciphertext, and turns text into ciphertext and back
 * through AesCipher. encrypt stores the ciphertext in encrypted and a decrypted copy in output.
 * decrypt turns encrypted back into a string. The password and salt default to empty strings. The
 * static helpers undo an alternating XOR over a string's characters.
 */
package com.dalleria.mvaccine.crypto;

import java.io.UnsupportedEncodingException;

public final class SealedText {
    byte[] output;
    byte[] encrypted;
    String password = "";
    String salt = "";

    public String decrypt() {
        String string = "";

        AesCipher aesCipher = new AesCipher();
        try {
            // Any CryptoException is printed and gives an empty string rather than propagating.
            output = aesCipher.decrypt(encrypted, password.getBytes(), salt.getBytes());
        } catch (CryptoException e) {
            e.printStackTrace();
            return string;
        }
        try {
            // If the charset name is not supported, the empty string is returned.
            string = new String(output, Strings.decode(""));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return string;
    }

    public void encrypt(String inputText) {
        // getBytes() uses the platform default charset.
        byte[] ep = inputText.getBytes();

        AesCipher aesCipher = new AesCipher();
        try {
            encrypted = aesCipher.encrypt(ep, password.getBytes(), salt.getBytes());
            aesCipher.encrypt(ep, password.getBytes(), salt.getBytes());


            // output holds the round-trip result of the new ciphertext.
            output = aesCipher.decrypt(encrypted, password.getBytes(), salt.getBytes());
        } catch (CryptoException e) {
            e.printStackTrace();
        }

    }

    // Walks the string from the end, XOR-ing characters alternately with 0x60 and 0x6F
    public static String decodeString(Object object) {
        // Throws ClassCastException for anything that is not a String.
        String xored = (String) object;
        int len = xored.length();
        char[] result = new char[len];

        int fixedMask = 0x60;

        // Masks are assigned from the end, so for length 3 index 2 uses 0x60, index 1 uses 0x6F
        // and index 0 uses 0x60 again.
        for (int i = len - 1; i >= 0; i = i - 2) {
            result[i] = (char) (xored.charAt(i) ^ fixedMask);

            if (i - 1 >= 0) {
                result[i - 1] = (char) (xored.charAt(i - 1) ^ 0x6F);
            } else {
                break;
            }
        }

        return new String(result);
    }

    // Another name of decodeString, used by the callers.
    public static String decode(Object o) {
        return decodeString(o);
    }

    // Another name of decodeString, used by the callers.
    public static String decodeText(Object o) {
        return decodeString(o);
    }

    // Another name of decodeString, used by the callers.
    public static String decodeObject(Object o) {
        return decodeString(o);
    }
}
