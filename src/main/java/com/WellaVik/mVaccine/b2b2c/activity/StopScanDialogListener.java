/*
 * Dialog button handler that stops a foreground scan: it dismisses the activity's dialog, cancels
 * any scan worker, records the stop request and posts message 16 to the handler.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class StopScanDialogListener implements DialogInterface.OnClickListener {
    final ScanActivity activity;

    StopScanDialogListener(ScanActivity scanActivity) {
        this.activity = scanActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        this.activity.dialog.dismiss();
        if (this.activity.scanWorker != null) {
            this.activity.scanWorker.cancel();
        }
        // stopRequested is set before message 16 is posted, so the flag is already true when the
        // handler processes the message.
        this.activity.stopRequested = true;
        this.activity.handler.sendEmptyMessage(16);
    }
}
