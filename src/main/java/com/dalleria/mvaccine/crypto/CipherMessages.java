package com.dalleria.mvaccine.crypto;

// The strings handed to this helper were removed from the source: it returns what it is given.
public final class CipherMessages {
    public static String unscramble(Object o) { return (String) o; }
}
