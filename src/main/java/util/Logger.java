package util;

import android.content.Context;
import android.util.Log;

/**
 * Log front of the push agent. Every line goes to android.util.Log under "NTPAgent/<tag>". The optional int of
 * debug/info/verbose/trace is the caller's level hint and does not change where the line goes.
 */
public class Logger {
    private static final String PREFIX = "NTPAgent/";

    public static void log(String tag, String msg) {
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void log(Throwable e) {
        Log.w(PREFIX + "exception", e);
    }

    public static void debug(String tag, String msg) {
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg, int level) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(PREFIX + tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg, int level) {
        info(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(PREFIX + tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg, int level) {
        verbose(tag, msg);
    }

    public static void trace(String tag, String msg) {
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void trace(String tag, String msg, int level) {
        trace(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }

    public static void exception(Throwable e) {
        log(e);
    }

    public static void exception(Context context, Throwable e) {
        log(e);
    }

    public static void logException(Throwable e) {
        log(e);
    }

    /** Short forms used by the network and notification packages. */
    public static void a(Throwable e) {
        log(e);
    }

    public static void c(String tag, String msg) {
        debug(tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }
}
