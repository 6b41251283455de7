package com.quarira.transkey.pattern.zhanghai;

/**
 * Text lookup for the keypad's hidden strings. The original text is not in this tree:
 * the lookup hands back what it is given.
 */
public class F {

    public static String G(String text) {
        return text;
    }
}
