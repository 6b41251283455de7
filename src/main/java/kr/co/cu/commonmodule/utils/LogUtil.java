/*
 * Wraps android.util.Log behind one gate. Every method logs only when IS_LOGGING is true and the
 * message is non-null and longer than LOG_MIN_SIZE. Since IS_LOGGING returns false, each call here
 * returns without output.
 */
package kr.co.cu.commonmodule.utils;

import android.util.Log;

/**
 * 로그 관련 유틸
 *
 */
public class LogUtil {
    private static final int LOG_MIN_SIZE = 0;

    /**
     * Joins each argument's toString with " / " after it, so (1, "a") becomes "1 / a / ", and
     * passes the result to d.
     */
    public static void print(String tag, Object... datas) {
        if(!IS_LOGGING()) return;

        StringBuilder sb = new StringBuilder();
        for(Object data : datas) {
            sb.append(data.toString()).append(" / ");
        }

        d(tag, sb.toString());
    }

    public static void e(String tag, String message) {
        if(IS_LOGGING() && message != null && message.length() > LOG_MIN_SIZE) Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable tr) {
        if(IS_LOGGING() && message != null && message.length() > LOG_MIN_SIZE) Log.e(tag, message, tr);
    }

    public static void e(String tag, Throwable tr) {
        // Passes an empty message, which the length check in the three-argument e rejects, so this
        // overload writes nothing even when logging is on.
        e(tag, "", tr);
    }

    public static void d(String tag, String message) {
        if(IS_LOGGING() && message != null && message.length() > LOG_MIN_SIZE) Log.d(tag, message);
    }

    public static void d(String tag, String message, Throwable tr) {
        if(IS_LOGGING() && message != null && message.length() > LOG_MIN_SIZE) Log.d(tag, message, tr);
    }


    public static void w(String tag, String message) {
        if(IS_LOGGING() && message != null && message.length() > LOG_MIN_SIZE) Log.w(tag, message);
    }

    public static void w(String tag, String message, Throwable tr) {
        if(IS_LOGGING() && message != null && message.length() > LOG_MIN_SIZE) Log.w(tag, message, tr);
    }

    public static void i(String tag, String message) {
        if(IS_LOGGING() && message != null && message.length() > LOG_MIN_SIZE) Log.i(tag, message);
    }

    public static void i(String tag, String message, Throwable tr) {
        if(IS_LOGGING() && message != null && message.length() > LOG_MIN_SIZE) Log.i(tag, message, tr);
    }

    /**
     * The single switch for all output in this class.
     */
    public static boolean IS_LOGGING() {
        return false;
    }
}
