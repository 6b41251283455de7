package com.dalleria.mvaccine.crypto;

// The strings handed to this helper were removed from the source: it returns what it is given.
public final class Strings {
    public static String decode(Object o) { return (String) o; }
}
