/*
 * Expires the widget login with a one-shot alarm. startCounting sets it to broadcast RESET to
 * SHWidget ten minutes later, and cancel removes it.
 */
package kr.co.cu.onbank.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

/**
 * WidgetJobService 를 쓰지 못하는 단말의 위젯 로그인 만료: 로그인 10분 뒤 SHWidget 에 RESET 을 보낸다.
 */
public class WidgetAlarmManager {

    private static PendingIntent resetIntent(Context context) {
        Intent intent = new Intent(SHWidget.CALL_TYPE.RESET.name());
        intent.setClass(context, SHWidget.class);
        // Both methods build an equal PendingIntent, with the same request code, action and class.
        // This lets cancel match the alarm, and a repeat startCounting replaces the earlier one.
        return PendingIntent.getBroadcast(context, 1302, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void cancel(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(resetIntent(context));
    }

    public static void startCounting(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts time since boot and does not wake the device. If the device is
        // asleep, the reset fires at the next wake.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + TimeUnit.MINUTES.toMillis(10L),
                resetIntent(context));
    }
}
