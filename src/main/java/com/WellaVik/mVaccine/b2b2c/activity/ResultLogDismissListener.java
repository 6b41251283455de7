/*
 * Dialog button handler that closes the dialog, sets result code 1210 on the activity reached
 * through the dialog holder and marks its resultState as 1, without finishing that activity.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class ResultLogDismissListener implements DialogInterface.OnClickListener {
    final ScanDialogHolder holder;

    ResultLogDismissListener(ScanDialogHolder scanDialogHolder) {
        this.holder = scanDialogHolder;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.holder.activity.setResult(1210);
        this.holder.activity.resultState = 1;
    }
}
