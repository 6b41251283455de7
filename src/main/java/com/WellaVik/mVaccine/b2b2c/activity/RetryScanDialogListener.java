/*
 * Dialog button handler that dismisses the activity's retry dialog, cancels any running scan
 * worker and posts message 97 to the activity's handler.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class RetryScanDialogListener implements DialogInterface.OnClickListener {
    final BackgroundScanActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        this.activity.retryDialog.dismiss();
        // The worker may be absent, hence the null check; message 97 is posted either way.
        if (this.activity.scanWorker != null) {
            this.activity.scanWorker.cancel();
        }
        this.activity.handler.sendEmptyMessage(97);
    }

    RetryScanDialogListener(BackgroundScanActivity backgroundScanActivity) {
        this.activity = backgroundScanActivity;
    }
}
