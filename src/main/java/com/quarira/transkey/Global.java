package com.quarira.transkey;

/**
 * Keypad-wide switches: debug logging, and the crypto module
 * (0: SEED in Java, 1: the native CMVP module through CMVP_Wrapper).
 */
public class Global {
    public static boolean debug = false;
    public static int useModule = 0;
}
