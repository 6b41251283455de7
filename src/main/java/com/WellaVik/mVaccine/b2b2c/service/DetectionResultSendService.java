/*
 * Short-lived started service that, on each start command, reports result code 1100 through
 * ResultSender and then stops itself. It returns START_NOT_STICKY, so the system does not restart
 * it after killing it.
 */
package com.WellaVik.mVaccine.b2b2c.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.WellaVik.mVaccine.b2b2c.activity.ResultLogActivity;
import com.WellaVik.mVaccine.b2b2c.util.LabeledEntry;
import com.WellaVik.mVaccine.b2b2c.util.ResultSender;
import com.WellaVik.mVaccine.b2b2c.util.NotificationFactory;
import com.WellaVik.mVaccine.b2b2c.util.CommonStrings;

public final class DetectionResultSendService extends Service {
    private final String TAG = DetectionResultSendService.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // From Android O, a service started in the foreground must call startForeground promptly.
        // The id 123456 is also one that RemoveNotificationService cancels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(123456, NotificationFactory.createNotification(this));
        }

        ResultSender.send(this, 1100);
        // Stopping right after send ends the service as soon as the result has been handed to
        // ResultSender.
        stopSelf();
        return START_NOT_STICKY;
    }

    private void launchResultLog() {
        Intent intent = new Intent(this, ResultLogActivity.class);
        intent.putExtra(CommonStrings.getString((Object) ""), LabeledEntry.getString((Object) ""));
        intent.putExtra(CommonStrings.getString((Object) ""), false);
        intent.putExtra(LabeledEntry.getString((Object) ""), false);
        intent.putExtra(CommonStrings.getString((Object) ""), false);
        startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
