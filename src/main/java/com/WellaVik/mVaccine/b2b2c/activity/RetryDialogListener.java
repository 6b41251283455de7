/*
 * Dialog button handler that closes the dialog and sets the activity's retryRequested flag; it
 * only records the request and starts nothing itself.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class RetryDialogListener implements DialogInterface.OnClickListener {
    final BackgroundScanActivity activity;

    RetryDialogListener(BackgroundScanActivity backgroundScanActivity) {
        this.activity = backgroundScanActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.activity.retryRequested = true;
    }
}
