package com.dalleria.wellavik.onepass.sdk;

/**
 * Checks a signing-report reply of the server, which comes sealed with AES-GCM under the key the
 * SDK shares with the server, and keeps its opened JSON in jsonVerifyWithGCM_output. That key is
 * not in the tree, so no reply opens here: the check fails and the output stays null.
 */
public class Crypto_v3 {

    public static String jsonVerifyWithGCM_output;

    public static boolean jsonVerifyWithGCM(String sealed) {
        jsonVerifyWithGCM_output = null;
        return false;
    }
}
