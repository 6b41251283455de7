/*
 * On a click it dismisses the dialog, reports 1210 through the scan screen's result-and-broadcast
 * method, finishes that screen and sets the static BackgroundScanActivity.exitState to 1.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {

		dialog.dismiss();
		scan.setResultAndBroadcasting(1210);
		scan.finish();
		BackgroundScanActivity.exitState = 1;
	}

	final BackgroundScan scan;

	ExitDialogListener(BackgroundScan backgroundscan) {
		scan = backgroundscan;
	}

}
