package com.quarira.transkey;

/**
 * Text lookup for the keypad's hidden strings. The original text is not in this tree:
 * the lookup hands back what it is given.
 */
public class TextDecoder {

    public static String decode(String text) {
        return text;
    }
}
