/*
 * Writes SDK log lines to the Android log under "OnePass_" plus the caller's tag, with the
 * function name in brackets before the message. printHex logs a byte array as hex at debug level.
 */
package com.dalleria.common.logger;

import android.util.Log;

/**
 * OnePass SDK log: one line per call, "[function] message", under the caller's tag.
 */
public class OnePassLogger {

    private static final String PREFIX = "OnePass_";

    public static void d(String tag, String func, String msg) {
        Log.d(PREFIX + tag, "[" + func + "] " + msg);
    }

    public static void i(String tag, String func, String msg) {
        Log.i(PREFIX + tag, "[" + func + "] " + msg);
    }

    public static void w(String tag, String func, String msg) {
        Log.w(PREFIX + tag, "[" + func + "] " + msg);
    }

    public static void e(String tag, String func, String msg) {
        Log.e(PREFIX + tag, "[" + func + "] " + msg);
    }

    public static void printHex(byte[] data) {
        printHex("Hex", "printHex", "", data);
    }

    public static void printHex(String tag, String func, String msg, byte[] data) {
        StringBuilder sb = new StringBuilder(msg);
        if (data != null) {
            for (byte b : data) {
                // Appends two uppercase hex digits per byte with no separator, so {0x0A, (byte)
                // 0xFF} gives "0AFF". Masking keeps negative bytes in 00 to FF, and null data logs
                // msg alone.
                sb.append(String.format("%02X", b & 0xff));
            }
        }
        d(tag, func, sb.toString());
    }
}
