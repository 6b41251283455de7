/*
 * Static logging helpers that forward to android.util.Log only while Global.debug is true,
 * wrapping each message between a prefix and a suffix from the two string decoders. String.format
 * runs on the joined text with no arguments, so a message must not contain format specifiers such
 * as a percent sign. nullToEmpty guards the final value before it reaches Log.
 */
package com.quarira.transkey.util;

import android.util.Log;

import com.quarira.transkey.Global;
import com.quarira.transkey.sha.Base64TextLookup;

public class DebugLogger {

    private static final DebugLogger instance = new DebugLogger();
   
    public static void info(String tag, String message) {
        if (Global.debug) {
        	Log.i(tag, nullToEmpty(String.format(
                    Base64TextLookup.decode("")
                            + message + LicenseChecker.xorDecode(""))));
        }
    }

    /**
     * verbose and error put the xorDecode string first and the Base64TextLookup string last, the
     * reverse of info, warn and debug.
     */
    public static void verbose(String tag, String message) {
        if (Global.debug) {
        	Log.v(tag, nullToEmpty(String.format(LicenseChecker.xorDecode("")
        					+ message + Base64TextLookup.decode(""))));
        }
    }

    public static void error(String tag, String message) {
        if (Global.debug) {
        	Log.e(tag, nullToEmpty(String.format(LicenseChecker.xorDecode("")
        					+ message + Base64TextLookup.decode(""))));
        }
    }

    public static void warn(String tag, String message) {
        if (Global.debug) {
        	Log.w(tag, nullToEmpty(String.format(
                    Base64TextLookup.decode("")
                            + message + LicenseChecker.xorDecode(""))));
        }
    }

    public static void debug(String tag, String message) {
        if (Global.debug) {
            Log.d(tag, nullToEmpty(String.format(
                    Base64TextLookup.decode("")
                            + message + LicenseChecker.xorDecode(""))));
        }
    }

    /**
     * The stack trace of e comes after the message and its suffix, and is followed by one more
     * decoded suffix.
     */
    public static void debugWithStack(String tag, String message, Throwable e) {
        if (Global.debug) {
            Log.d(tag, nullToEmpty(String.format(
            		Base64TextLookup.decode("")
            				+message + LicenseChecker.xorDecode("")
            				+ Log.getStackTraceString(e)+ Base64TextLookup.decode(""))));
        }
    }
    
    /**
     * Turns null into the empty string and returns any other text unchanged.
     */
    private static String nullToEmpty(final String text) {
        String result = text;
        if (text == null) {
            result = "";
        }
        return result;
    }

}
