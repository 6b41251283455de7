package com.dalleria.oms.auth.utility.crypto;

// Hidden-string decoder: a pass-through that returns what it is given (the encoded texts are blank).
public final class StringTableD {
    public static String decode(String s) {
        return s;
    }
}
