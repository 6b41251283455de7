package com.dalleria.oms.asm.command;

// Hidden-string decoder: a pass-through that returns what it is given (the encoded texts are blank).
public final class DeregisterIn {
    public static String decodeString(String s) {
        return s;
    }
}
