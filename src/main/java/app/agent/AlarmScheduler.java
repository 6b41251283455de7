package app.agent;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import util.Logger;

/**
 * Keeps one process-wide set of three wake-up alarms. Each alarm is a broadcast to this package
 * carrying an _alarm_type extra of 1001, 1002 or 1003, so a receiver can tell them apart.
 * getInstance must get a non-null context at least once before anything is scheduled, because
 * setContext is what fetches AlarmManager and builds the PendingIntents. Until then, every
 * scheduling method logs an error and returns. register and registerAfter share one slot: each
 * cancels both the reconnect and session alarms before arming its own, so through these methods at
 * most one of the two is pending. The foreground alarm is separate and is touched only by
 * registerForeground and unregisterForeground.
 */
public class AlarmScheduler {
    private static final String logTag = "c";
    private Context context = null;
    private AlarmManager alarmManager = null;
    private PendingIntent foregroundIntent = null;
    private PendingIntent reconnectIntent = null;
    private PendingIntent sessionIntent = null;

    private static class InstanceHolder {
        private static final AlarmScheduler instance = new AlarmScheduler();
    }

    /**
     * Only the holder class calls this, once, when getInstance is first used. The fields stay null
     * until setContext runs with a real context.
     */
    private AlarmScheduler() {
        Logger.info(logTag, "ServiceAlarm()");
        this.alarmManager = null;
        this.foregroundIntent = null;
        this.reconnectIntent = null;
        this.sessionIntent = null;
    }

    /**
     * Passes every context to setContext, but only the first non-null one takes effect. Callers
     * may therefore pass null once setup has happened.
     */
    public static AlarmScheduler getInstance(Context context) {
        InstanceHolder.instance.setContext(context);
        return InstanceHolder.instance;
    }

    private void setContext(Context context) {
        if (context == null) {
            return;
        } else if (null != this.alarmManager) {
            return;
        }
        Logger.info(logTag, "setContext()");
        this.context = context;
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The flag value switches at API level 31. All three PendingIntents are built with the
        // same flag.
        int flag = 134217728;
        if (31 <= Build.VERSION.SDK_INT) {
            flag = 33554432;
        }
        Intent intentForeground = new Intent("com.zalrira.pushagent.cu.ACTION_AGENT_ALARM");
        intentForeground.setPackage(context.getPackageName());
        intentForeground.putExtra("_alarm_type", 1001);
        // The request code matches the _alarm_type. This keeps the three PendingIntents distinct
        // even though their intents share one action, so cancelling one leaves the others armed.
        this.foregroundIntent = PendingIntent.getBroadcast(context, 1001, intentForeground, flag);
        Intent intentReconnect = new Intent("com.zalrira.pushagent.cu.ACTION_AGENT_ALARM");
        intentReconnect.setPackage(context.getPackageName());
        intentReconnect.putExtra("_alarm_type", 1002);
        this.reconnectIntent = PendingIntent.getBroadcast(context, 1002, intentReconnect, flag);
        Intent intentSession = new Intent("com.zalrira.pushagent.cu.ACTION_AGENT_ALARM");
        intentSession.setPackage(context.getPackageName());
        intentSession.putExtra("_alarm_type", 1003);
        this.sessionIntent = PendingIntent.getBroadcast(context, 1003, intentSession, flag);
    }

    public void register() {
        if (null == this.alarmManager) {
            Logger.error(logTag, "register() null instance");
            return;
        }
        Logger.info(logTag, "register()");
        // Both alarms are cleared before arming, so calling register again moves the reconnect
        // alarm rather than adding a second one, and any pending session alarm is dropped.
        this.alarmManager.cancel(this.reconnectIntent);
        this.alarmManager.cancel(this.sessionIntent);
        // The delay comes from the stored reconnect timeout, never less than 1800000 ms. For
        // example, a stored 600000 still arms the alarm 1800000 ms from now.
        long delayMillis = TimeoutConfig.SessionTimeouts.getSessionReconnectTimeout(this.context);

        if (31 <= Build.VERSION.SDK_INT) {
            // On API 31 and up without exact-alarm permission, this branch does not return. It
            // falls through to the inexact set() at the end.
            if (this.alarmManager.canScheduleExactAlarms()) {
                this.alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, reconnectIntent);
                return;
            }
        } else if (23 <= Build.VERSION.SDK_INT) {
            this.alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, reconnectIntent);
            return;
        } else if (19 <= Build.VERSION.SDK_INT) {
            this.alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, reconnectIntent);
            return;
        }
        // Reached below API 19, or on API 31 and up when exact alarms are not allowed. The system
        // may then deliver the alarm later than requested.
        this.alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, reconnectIntent);
    }

    /**
     * Same as register, but arms the session alarm after waitTime ms and replaces any pending
     * reconnect alarm.
     */
    public void registerAfter(long waitTime) {
        if (null == this.alarmManager) {
            Logger.error(logTag, "registerEx(" + waitTime + ") null instance");
            return;
        }
        Logger.info(logTag, "registerEx(" + waitTime + ")");
        this.alarmManager.cancel(this.reconnectIntent);
        this.alarmManager.cancel(this.sessionIntent);

        // Uses the same version ladder as register, so without exact-alarm permission on API 31
        // and up the session alarm is inexact.
        if (31 <= Build.VERSION.SDK_INT) {
            if (this.alarmManager.canScheduleExactAlarms()) {
                this.alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + waitTime, sessionIntent);
                return;
            }
        } else if (23 <= Build.VERSION.SDK_INT) {
            this.alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + waitTime, sessionIntent);
            return;
        } else if (19 <= Build.VERSION.SDK_INT) {
            this.alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + waitTime, sessionIntent);
            return;
        }
        this.alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + waitTime, sessionIntent);
    }

    /**
     * Cancels the reconnect and session alarms together; the foreground alarm keeps running.
     */
    public void unregister() {
        if (null == this.alarmManager) {
            Logger.error(logTag, "unregister() null instance");
            return;
        }
        Logger.info(logTag, "unregister()");
        this.alarmManager.cancel(this.reconnectIntent);
        this.alarmManager.cancel(this.sessionIntent);
    }

    /**
     * Arms the foreground alarm at the current wall-clock time plus fromNowMillis, replacing any
     * pending one. For example, 60000 at time T fires near T+60000 and wakes the device. Unlike
     * register, the inexact fallback on API 31 and up is an explicit branch, and the log line is
     * written after scheduling.
     */
    public void registerForeground(long fromNowMillis) {
        if (null == this.alarmManager) {
            Logger.error(logTag, "registerForeground(" + fromNowMillis + ") null instance");
            return;
        }
        // Cancels only the foreground alarm, so the reconnect and session alarms are unaffected.
        this.alarmManager.cancel(this.foregroundIntent);

        if (31 <= Build.VERSION.SDK_INT) {
            if (!this.alarmManager.canScheduleExactAlarms()) {
                this.alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + fromNowMillis, foregroundIntent);
            } else {
                this.alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + fromNowMillis, foregroundIntent);
            }
        } else if (23 <= Build.VERSION.SDK_INT) {
            this.alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + fromNowMillis, foregroundIntent);
        } else if (19 <= Build.VERSION.SDK_INT) {
            this.alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + fromNowMillis, foregroundIntent);
        } else {
            this.alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + fromNowMillis, foregroundIntent);
        }
        Logger.info(logTag, "registerForeground(" + fromNowMillis + ")");
    }

    /**
     * Cancels only the foreground alarm; the reconnect and session alarms stay armed.
     */
    public void unregisterForeground() {
        if (null == this.alarmManager) {
            Logger.error(logTag, "unregisterForeground() null instance");
            return;
        }
        this.alarmManager.cancel(this.foregroundIntent);
        Logger.info(logTag, "unregisterForeground()");
    }
}
