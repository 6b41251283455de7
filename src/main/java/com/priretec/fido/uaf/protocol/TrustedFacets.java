package com.priretec.fido.uaf.protocol;

// Hidden-string decoder: a pass-through that returns what it is given (the encoded texts are blank).
public final class TrustedFacets {
    public static String decode(String s) {
        return s;
    }
    public static String decodeString(String s) {
        return s;
    }
}
