package com.priretec.lockmodule.patternlock;

// Hidden-string decoder: a pass-through that returns what it is given (the encoded texts are blank).
public final class ResourceNameDecoder {
    public static String decodeName(String s) {
        return s;
    }
}
