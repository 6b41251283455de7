package com.priretec.lockmodule.core;

// Hidden-string decoder: a pass-through that returns what it is given (the encoded texts are blank).
public final class StringDecoder {
    public static String decode(String s) {
        return s;
    }
}
