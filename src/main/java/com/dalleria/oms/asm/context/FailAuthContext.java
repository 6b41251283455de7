package com.dalleria.oms.asm.context;

// Hidden-string decoder: a pass-through that returns what it is given (the encoded texts are blank).
public final class FailAuthContext {
    public static String decode(String s) {
        return s;
    }
}
