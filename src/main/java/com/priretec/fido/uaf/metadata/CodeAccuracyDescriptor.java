package com.priretec.fido.uaf.metadata;

// Hidden-string decoder: a pass-through that returns what it is given (the encoded texts are blank).
public final class CodeAccuracyDescriptor {
    public static String decode(String s) {
        return s;
    }
    public static String decodeString(String s) {
        return s;
    }
}
