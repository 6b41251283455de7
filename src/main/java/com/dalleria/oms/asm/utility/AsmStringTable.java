package com.dalleria.oms.asm.utility;

// Hidden-string decoder: a pass-through that returns what it is given (the encoded texts are blank).
public final class AsmStringTable {
    public static String decode(String s) {
        return s;
    }
}
