/*
 * Logs a throwable at error level under the tag RSKSW, with its message and stack trace.
 */
package com.dalleria.ksw;

import android.util.Log;

/**
 * 라이브러리 로그
 */
public final class RSKSWLog {
    private static final String TAG = "RSKSW";

    public static void printStackTrace(Throwable t) {
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }
}
