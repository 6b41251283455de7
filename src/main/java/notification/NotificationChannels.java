/*
 * Registers a notification channel group and one channel inside it with the NotificationManager,
 * using fixed ids and names. getChannelId returns the id of that channel whatever context is
 * passed, so notifications built with it land in the channel that createChannel registers.
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;

import util.Logger;

public class NotificationChannels {
	private final static String TAG = "a";

	public static String getChannelId(Context context) {
		return "zalrira_channel_id_launcher";
	}

	/**
	 * Needs API 26 or later for channels; the group is created first so that setGroup refers to an
	 * existing group, and calling this again with the same ids updates the existing entries
	 * instead of adding new ones.
	 */
	public static void createChannel(Context context) {
		Logger.c(TAG, "createChannel(context)");
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannelGroup(new NotificationChannelGroup("zalrira_group_id_launcher",
				"Demo Alerts Starter"));

		final NotificationChannel channel = new NotificationChannel("zalrira_channel_id_launcher",
				"Demo Alerts Starter", NotificationManager.IMPORTANCE_DEFAULT);
		channel.setDescription("Demo Alerts Starter");
		channel.setGroup("zalrira_group_id_launcher");
		// A null sound keeps default importance but makes the channel silent.
		channel.setSound(null, null);
		// VISIBILITY_PRIVATE shows the notification on a secure lock screen with its content
		// hidden.
		channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		manager.createNotificationChannel(channel);
	}

}
