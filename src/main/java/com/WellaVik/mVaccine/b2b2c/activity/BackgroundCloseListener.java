/*
 * Dialog button handler that dismisses the dialog, sets result code 1210 and marks the background
 * scan activity for exit without finishing it.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class BackgroundCloseListener implements DialogInterface.OnClickListener {
    final BackgroundScanActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        this.activity.setResult(1210);
        this.activity.exitRequested = true;
        // Static, so this value is shared by every BackgroundScanActivity instance, unlike
        // exitRequested above.
        BackgroundScanActivity.exitMode = 1;
    }

    BackgroundCloseListener(BackgroundScanActivity backgroundScanActivity) {
        this.activity = backgroundScanActivity;
    }
}
