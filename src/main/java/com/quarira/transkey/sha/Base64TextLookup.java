package com.quarira.transkey.sha;

/**
 * Text lookup for the keypad's hidden strings. The original text is not in this tree:
 * the lookup hands back what it is given.
 */
public class Base64TextLookup {

    public static String decode(String text) {
        return text;
    }

    public static String decodeString(String text) {
        return text;
    }
}
