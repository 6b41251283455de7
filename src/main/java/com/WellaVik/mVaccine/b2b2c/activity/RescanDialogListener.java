/*
 * Dialog button handler that restarts scanning: it dismisses the activity's stored dialog, clears
 * the stopped and finished flags and starts a new ScanStopThread.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class RescanDialogListener implements DialogInterface.OnClickListener {
    final ScanActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        this.activity.dialog.dismiss();
        // Both flags are reset before the thread starts, so the new thread does not see the
        // previous run's state.
        this.activity.scanStopped = false;
        this.activity.scanFinished = false;
        new ScanStopThread(this.activity).start();
    }

    RescanDialogListener(ScanActivity scanActivity) {
        this.activity = scanActivity;
    }
}
