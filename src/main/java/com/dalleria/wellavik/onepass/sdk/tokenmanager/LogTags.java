package com.dalleria.wellavik.onepass.sdk.tokenmanager;

// Hidden-string decoder: a pass-through that returns what it is given (the encoded texts are blank).
public final class LogTags {
    public static String decode(String s) {
        return s;
    }
}
