package com.dalleria.oms.asm.db;

// Hidden-string decoder: a pass-through that returns what it is given (the encoded texts are blank).
public final class LogStrings {
    public static String decode(String s) {
        return s;
    }
}
