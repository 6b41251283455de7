/*
 * Service that clears the notifications with ids 12345 and 123456 when the user removes the app's
 * task, and again when the service is destroyed, logging each step. Binding is not supported, and
 * on both paths it asks to stop itself after cancelling.
 */
package com.WellaVik.mVaccine.b2b2c.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.WellaVik.mVaccine.b2b2c.util.CommonStrings;
import com.shared.core.util.BannerFileUtil;
import com.solrelia.smartmedic.VLog;

public final class RemoveNotificationService extends Service {

    private static String TAG = "";

    public RemoveNotificationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(CommonStrings.getString((Object) ""));
        // Cancelling an id that is not showing has no effect, so both ids are cleared without
        // checking. 123456 is the foreground id that DetectionResultSendService uses.
        nm.cancel(12345);
        nm.cancel(123456);

        Log.d(TAG, BannerFileUtil.getString(""));

        this.stopSelf();
    }

    @Override
    public void onCreate() {
        VLog.getString(TAG, BannerFileUtil.getString(""));
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(CommonStrings.getString((Object) ""));
        nm.cancel(12345);
        nm.cancel(123456);

        VLog.getString(TAG, BannerFileUtil.getString(""));

        this.stopSelf();
    }
}
