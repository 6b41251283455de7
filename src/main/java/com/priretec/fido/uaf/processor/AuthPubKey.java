package com.priretec.fido.uaf.processor;

// Hidden-string decoder: a pass-through that returns what it is given (the encoded texts are blank).
public final class AuthPubKey {
    public static String decodeString(String s) {
        return s;
    }
}
