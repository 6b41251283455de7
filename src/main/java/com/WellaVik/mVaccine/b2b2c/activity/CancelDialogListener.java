/*
 * Dialog button handler that closes the dialog, reports result code 1220 through the scan's
 * result-and-broadcast call, finishes the scan screen, then sets the static cancelState to 1,
 * which outlives the finished instance.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    final BackgroundScan scan;

    CancelDialogListener(BackgroundScan backgroundScan) {
        this.scan = backgroundScan;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.scan.setResultAndBroadcasting(1220);
        this.scan.finish();
        BackgroundScanActivity.cancelState = 1;
    }
}
