/*
 * Sends debug messages to Android's log under the given tag, or the module's tag when the tag is
 * null; each method makes the same call under a different name.
 */
package com.solrelia.smartmedic;

import android.util.Log;

import com.solrelia.smartmedic.core.Constants;

// Debug log of the module, written only when Constants.debug is on.
public final class VLog {
    public static void log(String tag, String msg) {
        if (Constants.debug) {
            // String.valueOf turns a null message into "null" before it is logged.
            Log.d(tag == null ? Constants.LOG_TAG : tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        log(tag, msg);
    }

    public static void debug(String tag, String msg) {
        log(tag, msg);
    }

    public static void write(String tag, String msg) {
        log(tag, msg);
    }

    public static void getString(String tag, String msg) {
        log(tag, msg);
    }
}
