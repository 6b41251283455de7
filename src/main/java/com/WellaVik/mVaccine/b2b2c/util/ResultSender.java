/*
 * Looks up every receiver registered for the result action and keeps those of this app by package
 * name. It then sends each one a copy of the intent aimed at it by component, carrying the result
 * code as an int extra.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

// Sends a result code by explicit broadcast to this app's receivers of the result action (as BgRtCheck does).
public final class ResultSender {
    public static void send(Context context, int result) {
        Intent intent = new Intent(DeviceIdStore.decode(""));
        intent.putExtra(LabeledEntry.decode((Object) ""), result);
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            // Explicit components let the broadcast reach manifest-declared receivers, which newer
            // Android versions skip for most implicit broadcasts, and the package check keeps it
            // within this app.
            if (context.getPackageName().equalsIgnoreCase(info.activityInfo.applicationInfo.packageName)) {
                Intent broadcastIntent = new Intent(intent);
                broadcastIntent.setComponent(new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name));
                context.sendBroadcast(broadcastIntent);
            }
        }
    }
}
