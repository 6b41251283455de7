/*
 * Dialog button handler that reports result code 1100 through the scan's result-and-broadcast call
 * and finishes the scan screen, without touching the static cancelState.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class ScanDismissListener implements DialogInterface.OnClickListener {
    final BackgroundScan scan;

    ScanDismissListener(BackgroundScan backgroundScan) {
        this.scan = backgroundScan;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.scan.setResultAndBroadcasting(1100);
        this.scan.finish();
    }
}
