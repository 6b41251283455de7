package com.dalleria.mvaccine.crypto;

public final class LogUtil {
    private static final String TAG = "lumen";
    private static final boolean enabled = true;

    public static void logDebug(String message) {
    }

    public static void logDebugWithTag(String tag, String message) {
    }

    public static void logBytes(String tag, byte[] data) {
    }

    public static void logBytesRange(String tag, byte[] data, int offset, int length) {
    }

    public static void dump(byte[] data) {
    }

    public static void log(String message) {
    }

    public static void logWithTag(String tag, String message) {
    }

    public static void log(String tag, String message) {
    }

    public static void logError(String message) {
    }

    public static void logEventWithTag(String tag, String message) {
    }

    public static char digitChar(int d, int base) {
        if (d >= base || d < 0 || base < 2 || base > 36) {
            return 0;
        }
        return (char) ((d < 10) ? ('0' + d) : ((d - 10) + 'a'));
    }

    public static boolean isControl(char c) {
        return (c <= 0x9f) && (c <= 0x1f || c >= 0x7f);
    }
}
