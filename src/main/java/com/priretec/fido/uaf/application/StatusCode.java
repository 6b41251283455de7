package com.priretec.fido.uaf.application;

// Hidden-string decoder: a pass-through that returns what it is given (the encoded texts are blank).
public final class StatusCode {
    public static String b(String s) {
        return s;
    }
    public static String decode(String s) {
        return s;
    }
}
