/*
 * Dialog button handler that starts the activity's scan; it does not dismiss the dialog itself.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class ScanDialogListener implements DialogInterface.OnClickListener {
    final BackgroundScanActivity activity;

    ScanDialogListener(BackgroundScanActivity backgroundScanActivity) {
        this.activity = backgroundScanActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.startScan();
    }
}
