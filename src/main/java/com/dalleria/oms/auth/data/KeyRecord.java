package com.dalleria.oms.auth.data;

// Hidden-string decoder: a pass-through that returns what it is given (the encoded texts are blank).
public final class KeyRecord {
    public static String decode(String s) {
        return s;
    }
}
