/*
 * Creates the push channel and its group, and posts notifications built from a JSON push payload.
 * The five-argument generateNotification parses the payload. If notiImgUrl is non-empty, it
 * downloads the image on a new thread and returns the bitmap through a Handler to the six-argument
 * overload; otherwise it calls that overload at once with null. The six-argument overload builds a
 * PendingIntent and a Notification from the "title" and "data" fields and posts it under an id
 * taken from notikey's hash. On API 26 and above, createChannel must already have run so that
 * CHANNEL_ID exists.
 */
package kr.co.cu.onbank.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUtil {
	
	private static final String TAG = NotificationUtil.class.getSimpleName();
    public static final String CHANNEL_GROUP_ID = "onbank_push_cg_id"; // 그룹 ID
    public static final String CHANNEL_GROUP_NAME = "onbank_push_cg_name";  // 그룹명
	public static final String CHANNEL_ID = "service";
	public static final String CHANNEL_NAME = "service push";
	public static final String CHANNEL_DESCRIPTION = "receiving service push";

	/**
	 * 채널 생성
	 */
	public static void createChannel(Context context) {

		// Uses API 26 channel classes with no version check, so callers must only invoke it on API
		// 26 or later. Creating a channel whose ID already exists updates its name and description
		// but keeps the user's settings.
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// 채널 그룹 생성.
			NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup(CHANNEL_GROUP_ID, CHANNEL_GROUP_NAME);
			notificationManager.createNotificationChannelGroup(notificationChannelGroup);

			// 노티 채널 생성.
			NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, notificationManager.IMPORTANCE_DEFAULT);

			notificationChannel.setDescription(CHANNEL_DESCRIPTION);
			notificationChannel.setGroup(CHANNEL_GROUP_ID);
			notificationChannel.setLightColor(Color.GREEN);
			// VISIBILITY_PRIVATE hides the notification's content on a secure lock screen.
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			notificationManager.createNotificationChannel(notificationChannel);
	}

	/**
	 * 채널 삭제
	 */
	public static void deleteChannel(Context context, String channelId) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.deleteNotificationChannel(channelId);
	}

	/**
	 * 푸쉬 노티 생성
	 */
	public static void generateNotification(final Context context, final String notikey, final String pushClickYn, final String pushRecvMsg, final Intent notiIntent) {
		// json parse
		try {
			JSONObject jsonObject = new JSONObject(pushRecvMsg);

			// 푸쉬 이미지 url
			final String pushImg = jsonObject.optString("notiImgUrl");

			// 이미지가 있는 경우 -> (setLargeIcon 사용 위해서 비동기 작업 필요) // 이미지가 없는 경우 -> (바로 노티피케이션을 생성)
			if (!StringUtil.isEmptyString(pushImg)) {
				// new Handler() binds to the calling thread's Looper, so this must run on a Looper
				// thread such as the main thread; the message brings the bitmap back to that
				// thread.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {

						if (msg.what == 0) {
							Bitmap bitmap = (Bitmap) msg.obj;
							generateNotification(context, notikey, pushClickYn, pushRecvMsg, notiIntent, bitmap);
						}
					}
				};

				Thread td = new Thread() {
					public void run() {
						Bitmap bitmap = getBitmapFromURL(pushImg);
						// The bitmap is null if the download failed; the six-argument overload
						// then posts without a large icon.
						handler.sendMessage(handler.obtainMessage(0, bitmap));
					}
				};
				td.start();
			} else {
				generateNotification(context, notikey, pushClickYn, pushRecvMsg, notiIntent,null);
			}
		} catch (JSONException e) {
			LogUtil.e(TAG, "JSONException ", e);
		}
	}

	/**
	 * 푸쉬 노티 생성
	 */
	public static void generateNotification(Context context, String notikey, String pushClickYn, String pushRecvMsg, Intent notiIntent, Bitmap pushLargeImg) {

		// PendingIntent 생성
		PendingIntent contentIntent = null;

		if(Build.VERSION.SDK_INT >= 31)  {  // API 31 면 ...
			// The request code is the current time cast to int, so successive notifications get
			// separate PendingIntents instead of FLAG_UPDATE_CURRENT overwriting an earlier one's
			// extras. API 31 requires a mutability flag, hence FLAG_IMMUTABLE.
			contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notiIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		}
		else {
			contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notiIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		// 푸쉬 생성
		Notification.Builder builder = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From API 26 the builder takes the channel ID; older releases use the channel-less
			// constructor.
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}

		try {
			JSONObject jsonObject = new JSONObject(pushRecvMsg);
			// 푸시 제목
			String pushTitle = jsonObject.optString("title");

			// 푸시 메시지
			String pushMsg = jsonObject.optString("data");

			builder.setSmallIcon(R.mipmap.ic_launcher_onbank) // 상단에 표시될 아이콘
					.setWhen(System.currentTimeMillis()) // 알림 표시 시간
					.setContentTitle(pushTitle) // 푸시 제목
					.setContentText(pushMsg) // 푸시 메시지
					.setStyle(new Notification.BigTextStyle().bigText(pushMsg)) // 푸시 상세 메시지
					.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS) // 상단 메시지 표시할떄 진동 되도록
					.setAutoCancel(true); // 알림바에서 삭제 되도록

			// 푸쉬 이미지가 있는 경우 푸쉬 아이콘 이미지로 추가
			if (pushLargeImg != null) {
				builder.setLargeIcon(pushLargeImg);
			}

			// pushClickYn 이 N 인 경우에만 pendingIntent 적용.
			if (pushClickYn.equals("N")) {
				builder.setContentIntent(contentIntent);
			}

			// 채널 설정( O 버전 부터 채널 설정해야 함)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				builder.setChannelId(CHANNEL_ID);
			}

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// 푸쉬 전송
			notificationManager.notify(notikey.hashCode(), builder.build());
		} catch (JSONException e) {
			LogUtil.e(TAG, "JSONException ", e);
		}

	}

	/**
	 * 비트맵 가져오는 함수
	 *
	 * @return bitmap
	 */
	public static Bitmap getBitmapFromURL(String urlString) {
		// Does network I/O on the calling thread, which is why the caller above runs it on a
		// worker thread. IOException, including a malformed URL, returns null, as does data that
		// decodeStream cannot decode.
		HttpURLConnection connection = null;
		try {
			URL url = new URL(urlString);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			try (InputStream input = connection.getInputStream()) {
				return BitmapFactory.decodeStream(input);
			}
		} catch (IOException e) {
			LogUtil.e(TAG, e.getMessage());
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
