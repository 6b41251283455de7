package com.dalleria.wellavik.onepass.sdk.structs;

/**
 * The common part of a server reply: code, message and data.
 * The static decode is a hidden-string decoder: a pass-through.
 */
public class CommonInfo {
    public String code;
    public String message;
    public String data;

    public static String decode(String s) {
        return s;
    }
}
