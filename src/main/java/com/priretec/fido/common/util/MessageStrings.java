package com.priretec.fido.common.util;

// Hidden-string decoder: a pass-through that returns what it is given (the encoded texts are blank).
public final class MessageStrings {
    public static String decode(String s) {
        return s;
    }
}
