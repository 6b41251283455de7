/*
 * Dialog button handler that ends a background scan. It reports result code 1200 through the scan,
 * dismisses the dialog, finishes and exits the app, and then cancels notification 12345.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.util.NotificationFactory;

final class ScanExitListener implements DialogInterface.OnClickListener {

    final BackgroundScan scan;

    ScanExitListener(BackgroundScan scan) {
        super();
        this.scan = scan;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        scan.setResultAndBroadcasting(1200);
        dialog.dismiss();
        scan.finish();
        scan.exitApp();
        NotificationFactory.cancel(scan.getApplicationContext(), 12345);
    }
}
