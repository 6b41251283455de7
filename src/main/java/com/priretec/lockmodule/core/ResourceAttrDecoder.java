package com.priretec.lockmodule.core;

// Hidden-string decoder: a pass-through that returns what it is given (the encoded texts are blank).
public final class ResourceAttrDecoder {
    public static String decodeAttr(String s) {
        return s;
    }
    public static String unscramble(String s) {
        return s;
    }
}
