/*
 * Builds random 32-character keys, each character drawn by SecureRandom from a 64-symbol URL-safe
 * alphabet; the instance method generate and the static generateKey give the same kind of key.
 */
package com.dalleria.wellavik.onepass.sdk.common;

import java.security.SecureRandom;

/** Random keys for sessions and challenges: URL-safe strings of 32 characters. */
public class KeyGenerator {

    private static final char[] CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toCharArray();
    private static final SecureRandom RANDOM = new SecureRandom();

    public String generate() {
        return generateKey();
    }

    public static String generateKey() {
        char[] key = new char[32];
        // nextInt(64) picks an index from 0 to 63 evenly, so each character holds 6 random bits
        // and a key holds 32 × 6 = 192.
        for (int i = 0; i < key.length; i++) key[i] = CHARS[RANDOM.nextInt(CHARS.length)];
        return new String(key);
    }
}
