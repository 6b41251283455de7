/*
 * Reads and writes numeric agent settings in PrefsStore. DefaultSettings seeds a fixed set of int
 * keys and marks fet_0000 with 2. SessionTimeouts takes timeouts in seconds, stores them in
 * milliseconds and clamps some of them on read. Each setter that takes seconds ignores zero or
 * negative input, so a stored timeout is replaced only by a positive value.
 */
package app.agent;

import android.content.Context;

import util.Logger;

public class TimeoutConfig {
    private static final String logTag = "d";
    public static class DefaultSettings {
        public static void applyDefaults(Context context) {
            // Once fet_0000 holds 2, the defaults are not rewritten, so values changed later are
            // kept. The marker is written last, so a run interrupted before it will write all keys
            // again next time.
            if (2 == PrefsStore.getInstance(context).getInt("fet_0000", 0)) {
                return;
            }
            PrefsStore.getInstance(context).putInt("fet_5001", 10);
            PrefsStore.getInstance(context).putInt("fet_1000", 9000);
            PrefsStore.getInstance(context).putInt("fet_1002", 7000);
            PrefsStore.getInstance(context).putInt("fet_1001", 7000);
            PrefsStore.getInstance(context).putInt("fet_1003", 9000);
            PrefsStore.getInstance(context).putInt("fet_1004", 7001);
            PrefsStore.getInstance(context).putInt("fet_0000", 2);
        }
    }

    public static class SessionTimeouts {
        /**
         * Stores the code as given, with no range check.
         */
        public static void setStatusCode(Context context, int httpStatusCode) {
            PrefsStore.getInstance(context).putInt("fet_9001", httpStatusCode);
        }

        public static void setSessionReadTimeout(Context context, long sessionTimeoutSeconds) {
            if (0L >= sessionTimeoutSeconds) {
                return;
            }
            Logger.debug(logTag, "setSESSION_READ_TIMEOUT(context, " + sessionTimeoutSeconds + ")");
            // Seconds become milliseconds; for example, 600 is stored as 600000.
            PrefsStore.getInstance(context).putLong("fet_9002", sessionTimeoutSeconds * 1000L);
        }

        public static long getSessionReadTimeout(Context context) {
            // Capped at 1200000 ms, which is also the default. For example, a stored 1800000 is
            // returned as 1200000.
            long timeoutMillis = PrefsStore.getInstance(context).getLong("fet_9002", 1200000L);
            if (1200000L < timeoutMillis) {
                timeoutMillis = 1200000L;
            }
            Logger.debug(logTag, "getSESSION_READ_TIMEOUT(context) return " + timeoutMillis);
            return timeoutMillis;
        }

        public static void setSessionReconnectTimeout(Context context, long reconnectSeconds) {
            if (0L >= reconnectSeconds) {
                return;
            }
            Logger.debug(logTag, "setSESSION_RECONNECT_TIMEOUT(context, " + reconnectSeconds + ")");
            PrefsStore.getInstance(context).putLong("fet_9003", reconnectSeconds * 1000L);
        }

        public static long getSessionReconnectTimeout(Context context) {
            // Floored at 1800000 ms, so the default is also the minimum. A stored 600000 is
            // returned as 1800000, while 3600000 is returned unchanged.
            long timeoutMillis = PrefsStore.getInstance(context).getLong("fet_9003", 1800000L);
            long minTimeout = 1200000L + 600000L;
            if (minTimeout > timeoutMillis) {
                timeoutMillis = minTimeout;
            }
            Logger.debug(logTag, "getSESSION_RECONNECT_TIMEOUT(context) return " + timeoutMillis);
            return timeoutMillis;
        }

        public static void setSessionSleepTimeout(Context context, long sleepSeconds) {
            if (0L >= sleepSeconds) {
                return;
            }
            Logger.debug(logTag, "setSESSION_SLEEP_TIMEOUT(context, " + sleepSeconds + ")");
            // Stored under its own key, fet_9004, separate from the read and reconnect timeouts.
            PrefsStore.getInstance(context).putLong("fet_9004", sleepSeconds * 1000L);
        }

        public static long getScheduleReconnectTimeout(Context context) {
            // Halves the raw stored reconnect value, not the floored result of
            // getSessionReconnectTimeout, and then floors it at 900000. For example, the default
            // 1800000 gives 900000, 3600000 gives 1800000, and a stored 600000 gives 300000, which
            // is raised to 900000.
            long timeoutMillis = PrefsStore.getInstance(context).getLong("fet_9003", 1800000L) / 2;
            if (900000L > timeoutMillis) {
                timeoutMillis = 900000L;
            }
            Logger.debug(logTag, "getSCHEDULE_RECONNECT_TIMEOUT(context) return " + timeoutMillis);
            return timeoutMillis;
        }
    }
}
