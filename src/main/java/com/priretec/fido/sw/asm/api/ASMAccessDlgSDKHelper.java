package com.priretec.fido.sw.asm.api;

// Hidden-string decoder: a pass-through that returns what it is given (the encoded texts are blank).
public final class ASMAccessDlgSDKHelper {
    public static String decodeString(String s) {
        return s;
    }
}
