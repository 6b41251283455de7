/*
 * Keeps the PIN pad's settings in process-wide static fields: the layout and the checked and
 * unchecked dot image resource ids, a verification count, and the first-entry, re-entry and
 * new-PIN prompts. Each setter overwrites its value for all later getter calls, with no validation
 * or locking.
 */
package com.dalleria.oms;

/**
 * Settings of the PIN authenticator's PIN pad: its layout and dot images, the prompts, and how
 * many PIN entries one request allows.
 */
public class OMSPinManager {

    private static int pinLayoutResId = 0;
    private static int pinCheckResId = 0;
    private static int pinUncheckResId = 0;
    /**
     * Stays five until SetVerifyCount changes it; any int, including zero or a negative number, is
     * stored as given.
     */
    private static int verifyCount = 5;
    private static String pinInputStr = "PIN";
    private static String pinReInputStr = "PIN";
    private static String pinNewInputStr = "PIN";

    public static void SetPinLayoutResId(int resId) { pinLayoutResId = resId; }
    public static void SetPinCheckResId(int resId) { pinCheckResId = resId; }
    public static void SetPinUncheckResId(int resId) { pinUncheckResId = resId; }
    public static void SetVerifyCount(int count) { verifyCount = count; }
    public static void SetPinInputStr(String str) { pinInputStr = str; }
    public static void SetPinReInputStr(String str) { pinReInputStr = str; }
    public static void SetPinNewInputStr(String str) { pinNewInputStr = str; }

    public static int GetPinLayoutResId() { return pinLayoutResId; }
    public static int GetPinCheckResId() { return pinCheckResId; }
    public static int GetPinUncheckResId() { return pinUncheckResId; }
    public static int GetVerifyCount() { return verifyCount; }
    public static String GetPinInputStr() { return pinInputStr; }
    public static String GetPinReInputStr() { return pinReInputStr; }
    public static String GetPinNewInputStr() { return pinNewInputStr; }
}
