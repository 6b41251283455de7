/*
 * Runs as a short foreground service that makes the widget refresh its balance. It posts the
 * notification that a foreground service needs, then broadcasts UPDATE to SHWidget. The widget's
 * network callbacks stop this service when the request succeeds or fails.
 */
package kr.co.cu.onbank.widget;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import kr.co.cu.onbank.R;

public class WidgetUpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // From Android O on, the notification channel must exist before startForeground posts a
        // notification to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        AppWidgetManager appWidgetManager;
        int[] allWidgetIds;

        appWidgetManager = AppWidgetManager.getInstance(this);

        Intent updateIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // The UPDATE action makes SHWidget call getNetWorkData with the stored login key.
        updateIntent.setAction(SHWidget.CALL_TYPE.UPDATE.name());
        updateIntent.setClass(this, SHWidget.class);

        allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, SHWidget.class));
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);

        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(this, 0, updateIntent, PendingIntent.FLAG_IMMUTABLE); // FLAG_IMMUTABLE : S 버전 대응
        } else {
            // Before Android 12 no mutability flag is required, so no flags are passed.
            pendingIntent = PendingIntent.getBroadcast(this, 0, updateIntent, 0);
        }

        // Tapping the notification sends the same UPDATE broadcast again; the channel id matches
        // the one created below.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "service")
                .setContentTitle("ONBANK")
                .setContentText("ONBANK 잔액조회중입니다.")
                .setSmallIcon(R.mipmap.ic_launcher_onbank)
                .setContentIntent(pendingIntent);

        // A service started with startForegroundService has to call startForeground quickly, so
        // this runs before the broadcast.
        startForeground(1, builder.build());

        sendBroadcast(updateIntent);

        // The service is not restarted if the system kills it.
        return START_NOT_STICKY;
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        String channelId = "service";
        String channelName = "onbank_widget_load";

        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        // Creating a channel with an id that already exists does not duplicate it, so calling this
        // on every start is harmless.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);
    }
}
