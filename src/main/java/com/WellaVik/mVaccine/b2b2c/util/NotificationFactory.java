/*
 * Builds notifications on one channel, creating that channel on Android 8 and later the first time
 * it is needed. The eight-argument createNotification and cancelNotification simply pass through
 * to create and cancel, while the one-argument createNotification builds a default notification
 * from the app's label.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

// Notifications of the scans and their results, on the module's own channel.
public final class NotificationFactory {
    static final String CHANNEL_ID = "mvaccine";

    public static Notification create(Context context, PendingIntent intent, String subText, String longText,
                                      String ticker, int iconId, boolean highPriority, boolean hideResults) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A channel's importance is fixed once it is made, so highPriority counts only on the call
        // that creates the channel; later calls reuse it whatever they pass.
        if (Build.VERSION.SDK_INT >= 26 && nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getApplicationInfo().loadLabel(context.getPackageManager()),
                    highPriority ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification.Builder b = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        // An icon id of 0 falls back to the system warning icon. The ticker also serves as the
        // title, and hideResults picks VISIBILITY_SECRET, which keeps the notification off a
        // secure lock screen.
        b.setSmallIcon(iconId != 0 ? iconId : android.R.drawable.stat_sys_warning)
                .setContentTitle(ticker)
                .setContentText(subText)
                .setTicker(ticker)
                .setAutoCancel(true)
                .setVisibility(hideResults ? Notification.VISIBILITY_SECRET : Notification.VISIBILITY_PUBLIC)
                .setStyle(new Notification.BigTextStyle().bigText(longText));
        // Without an intent, tapping the notification opens nothing.
        if (intent != null) {
            b.setContentIntent(intent);
        }
        return b.build();
    }

    public static Notification createNotification(Context context, PendingIntent intent, String subText, String longText,
                                                  String ticker, int iconId, boolean highPriority, boolean hideResults) {
        return create(context, intent, subText, longText, ticker, iconId, highPriority, hideResults);
    }

    // The notification a foreground service shows while it works.
    public static Notification createNotification(Context context) {
        // The app's label fills the subtext, long text and title alike, with the default icon and
        // priority and no tap action.
        String label = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        return create(context, null, label, label, label, 0, false, false);
    }

    public static void cancel(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    public static void cancelNotification(Context context, int id) {
        cancel(context, id);
    }
}
