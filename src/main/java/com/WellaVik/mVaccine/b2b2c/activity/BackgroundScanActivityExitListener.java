/*
 * Dialog OK handler that ends the background scan with result 1200: setting exitRequested makes
 * runScanPhase report the running phase as not completed, then the activity finishes and
 * NotificationFactory is asked to cancel progress notification 12345.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.util.NotificationFactory;

final class BackgroundScanActivityExitListener implements DialogInterface.OnClickListener {
    final BackgroundScanActivity activity;

    BackgroundScanActivityExitListener(BackgroundScanActivity backgroundScanActivity) {
        this.activity = backgroundScanActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.activity.setResult(1200);
        this.activity.exitRequested = true;
        this.activity.finish();
        NotificationFactory.cancelNotification(this.activity.getApplicationContext(), 12345);
    }
}
