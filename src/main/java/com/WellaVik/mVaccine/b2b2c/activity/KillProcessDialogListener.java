/*
 * Ends the whole app from a dialog button. It clears both notifications, dismisses the dialog,
 * sets result 1200, finishes the BgRtCheck screen, moves its task to the back and kills the
 * current process.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class KillProcessDialogListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.closeNotifiationBar();
		dialog.dismiss();
		activity.setResult(1200);
		activity.finish();
		activity.moveTaskToBack(true);

		activity.finish();
		// Nothing after this runs, so every step the app needs must come before it.
		android.os.Process.killProcess(android.os.Process.myPid());

	}

	final BgRtCheck activity;

	KillProcessDialogListener(BgRtCheck bgrtcheck) {
		activity = bgrtcheck;
	}
}
