package com.quarira.transkey;

import java.io.Serializable;

/**
 * The state of a TransKeyCipher (algorithm name and secure key), which a cipher can be rebuilt
 * from; also a text lookup for hidden strings, which hands back what it is given.
 */
public class CipherConfig implements Serializable {
    String name;
    byte[] secureKey;

    public static String decode(String text) {
        return text;
    }

    public static String decodeString(String text) {
        return text;
    }
}
