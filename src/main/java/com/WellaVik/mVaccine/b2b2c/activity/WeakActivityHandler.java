/*
 * Passes each message to the static BackgroundScanActivity.processMessage, holding the activity
 * only through a weak reference, so queued messages do not keep a destroyed activity alive. Once
 * the activity has been collected, messages are dropped. The no-argument Handler constructor binds
 * to the creating thread's Looper, so that thread must have one.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class WeakActivityHandler extends Handler {

	public WeakActivityHandler(BackgroundScanActivity backgroundscanactivity) {
		activityRef = new WeakReference(backgroundscanactivity);
	}

	@Override
	public void handleMessage(Message msg) {
		BackgroundScanActivity activity = (BackgroundScanActivity) activityRef
				.get();
		if (activity != null) {
			BackgroundScanActivity.processMessage(activity, msg);
		}
	}

	private final WeakReference activityRef;
}
