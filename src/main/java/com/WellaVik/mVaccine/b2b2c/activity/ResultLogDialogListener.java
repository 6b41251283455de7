/*
 * Closes the result log with a result code, then may post a notification that depends on whether
 * any log entries remain.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.util.EmptyStringProvider;
import com.shared.core.util.BannerFileUtil;

final class ResultLogDialogListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Reports 1230 when finishedAll is set and 1100 otherwise. finish() only schedules the
		// screen's end, so the notification code below still runs.
		if (activity.finishedAll) {
			activity.notifyResult(1230);
			activity.finish();
		} else {
			activity.notifyResult(1100);
			activity.finish();
		}

		// && binds tighter than ||, so this is true only when showNotification is set and either
		// resultTarget matches ignoring case or sourceTag differs from the decoded value.
		if ((activity.resultTarget.equalsIgnoreCase(EmptyStringProvider.decode((Object)""))
				&& activity.showNotification || !(BannerFileUtil.decode(""))
				.equals(activity.sourceTag)
				&& activity.showNotification)) {
			// An empty logList posts the start notification, and any entries post the result-log
			// notification.
			if (activity.logList.size() < 1) {
				activity.runStartNotification();
			} else {
				activity.runResultLogNotification();
			}
		}

	}

	final ResultLogActivity activity;

	ResultLogDialogListener(ResultLogActivity resultlogactivity) {
		activity = resultlogactivity;
	}
}
