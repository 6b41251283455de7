/*
 * Runs a short-lived foreground service on API 26+ that hands agent commands on to
 * NTPAgentService. The static start() launches it with startForegroundService only when
 * NTPAgentService is not running and statusFG is IDLE. After that, onCreate moves the state to
 * READY, and onStartCommand posts the foreground notification (START) and redirects the same
 * intent to NTPAgentService. It then either registers a 10-second foreground alarm with
 * AlarmScheduler or removes the notification and stops. statusFG is static, so the static entry
 * points and the live instance share it, and onDestroy returns it to IDLE.
 */
package com.zalrira.pushagent.agent;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import util.DebugToast;
import util.Logger;
import util.StringUtils;

import notification.NotificationChannels;

import app.agent.AlarmScheduler;

public class NTPAgentLauncher extends Service {
	public static final String TAG = NTPAgentLauncher.class.getSimpleName();

	/**
	 * The three values of statusFG: IDLE lets start() launch, READY is set in onCreate, and START
	 * is set once the foreground notification is being posted.
	 */
	private static final int STATUS_FG_IDLE = 0;	// 기본 상태
	private static final int STATUS_FG_READY = 1;	// 시작 준비 완료
	private static final int STATUS_FG_START = 2;	// 시작

	/**
	 * Static, so the static start() check and the running instance read the same value;
	 * stopForeground() puts it back to IDLE.
	 */
	private static  int statusFG = STATUS_FG_IDLE;	// 현재 상태

	private Context context;

	/**
	 * True when the running-service list holds an entry whose package and class both match this
	 * launcher; the first match ends the scan.
	 */
	public static boolean isRunning(Context context) {
		boolean isRunning = false;
		String packageName = context.getPackageName();
		String className = NTPAgentLauncher.class.getName();

		ActivityManager manager =
				(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
			String sp = info.service.getPackageName();
			String sc = info.service.getClassName();
			if (packageName.equals(sp) && className.equals(sc)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * Launches only when NTPAgentService is not already running and statusFG is IDLE, and cancels
	 * any pending foreground alarm first. Exceptions are logged, not thrown.
	 */
	public static void start(Context context, Intent intent, String action) {
		try {
			// 서비스 실행 여부
			if (NTPAgentService.isRunning(context)) {
				// 이미 메시지 수신이 돌고 있으면 패스
				Logger.warn(TAG, "start(context, intent, " + action + ") skipped with BG - " + statusFG);
			} else {
				if (statusFG == STATUS_FG_IDLE) {
					DebugToast.show(context, "START FOREGROUND\t" + action);
					Logger.trace(TAG, "start(context, intent, " + action + ")");
					AlarmScheduler.getInstance(context).unregisterForeground();
					context.startForegroundService(intent);
				} else {
					Logger.warn(TAG, "start(context, intent, " + action + ") skipped with FG - " + statusFG);
				}
			}
		} catch (Exception e) {
			Logger.exception(context, e);
		}
	}


	private void startForeground() {
		Logger.trace(TAG, "startForeground()");
		try {
			// Set before the version check, so below API 26 the state still becomes START although
			// no notification is posted.
			statusFG = STATUS_FG_START;
			if (android.os.Build.VERSION.SDK_INT >= 26) {
				String channelId = NotificationChannels.getChannelId(context);
				ApplicationInfo ai = context.getApplicationInfo();
				Logger.debug(TAG, "channelId = " + channelId);
				Logger.debug(TAG, "ApplicationInfo.icon = " + ai.icon);

				Notification noti = new NotificationCompat.Builder(this, channelId)
						.setOnlyAlertOnce(true) // so when data is updated don't make sound and alert in android 8.0+
						.setSmallIcon(ai.icon)
						.setStyle(new NotificationCompat.BigTextStyle().bigText("알림 메세지를 수신 중입니다.").setSummaryText("알림"))
						.setPriority(NotificationCompat.PRIORITY_HIGH)
						.setCategory(Notification.CATEGORY_SERVICE)
						.build();

				noti.flags |= Notification.FLAG_FOREGROUND_SERVICE;

				// Notification id 1004 is the foreground notification that stopForeground(true)
				// later removes.
				startForeground(1004, noti);
			}

		} catch (Exception e) {
			Logger.exception(context, e);
		}
	}

	/**
	 * Cancels the foreground alarm and stops the launcher by explicit component; onDestroy then
	 * removes the notification and resets statusFG.
	 */
	public static void stop(Context context) {
		Logger.trace(TAG, "stop(...)");

		try {
			DebugToast.show(context, "STOP FOREGROUND");
			AlarmScheduler.getInstance(context).unregisterForeground();

			Intent intent = new Intent();
			ComponentName com =
					new ComponentName(context.getPackageName(), NTPAgentLauncher.class.getName());
			intent.setComponent(com);
			context.stopService(intent);

		} catch (Exception ex) {
			Logger.exception(context, ex);
		}
	}

	private void stopForeground() {
		Logger.trace(TAG, "stopForeground()");
		DebugToast.show(context, "REMOVE FOREGROUND NITIFICATION");

		try {
			// 8.0 이상 버전
			if (android.os.Build.VERSION.SDK_INT >= 26) {
				stopForeground(true);
			}

			statusFG = STATUS_FG_IDLE;

		} catch (Exception e) {
			Logger.exception(context, e);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.trace(TAG, "onBind()");
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		context = getApplicationContext();

		// From here until onDestroy resets it, start() sees a non-IDLE state and skips.
		statusFG = STATUS_FG_READY;
	}

	@Override
	public void onDestroy() {
		// Removes the notification and returns statusFG to IDLE so the next start() is allowed.
		stopForeground();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// NTPAgent 포그라운드 알림
		startForeground();

		// A null intent skips forwarding and falls through to removing the notification and
		// stopping. Missing extras or an empty action keep the UNKNOWN action, and wakeUpExpire
		// defaults to false.
		if (intent != null) {
			String action = "com.zalrira.pushagent.cu.ACTION_AGENT_UNKNOWN";
			Bundle bundle = intent.getExtras();
			boolean expire = false;

			if (bundle != null) {
				action = bundle.getString("action");
				if (StringUtils.isEmpty(action)) {
					action = "com.zalrira.pushagent.cu.ACTION_AGENT_UNKNOWN";
				}

				expire = bundle.getBoolean("wakeUpExpire", false);
			}

			// Service 시작 명령
			ComponentName com =
					new ComponentName(context.getPackageName(), NTPAgentService.class.getName());
			// The same intent, extras included, is redirected to NTPAgentService and passed to its
			// start().
			intent.setComponent(com);
			NTPAgentService.start(getApplicationContext(), intent, action);

			// 알람 기반 타이머 WakeLock TIMEOUT 상황이면 FOREGROUND 유지 연장
			if ("com.zalrira.pushagent.cu.ACTION_AGENT_WAKEUP".equals(action)
					&& !expire) {
				Logger.info(TAG, "onStartCommand(intent, " + flags  + ", "+ startId + ")", Log.DEBUG);
				// 10초 후 FOREGROUND 종료 예약
				AlarmScheduler.getInstance(context).registerForeground(10 * 1000L);
				// Example: action WAKEUP with wakeUpExpire false registers the foreground alarm
				// for 10000 ms and returns while still in the foreground. WAKEUP with wakeUpExpire
				// true, or any other action, falls through to stopForeground() and stopSelf().
				return START_NOT_STICKY;
			} else {
				Logger.info(TAG, "onStartCommand(intent, "
						+ flags  + ", "+ startId + ") with " + action, Log.DEBUG);
			}
		}

		stopForeground();
		stopSelf();

		return START_NOT_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}
}
