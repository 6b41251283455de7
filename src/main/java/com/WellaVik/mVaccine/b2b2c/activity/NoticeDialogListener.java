/*
 * Dialog button handler that dismisses the dialog, finishes the holder's activity with result code
 * 1210 and then sets its pendingState to 2.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class NoticeDialogListener implements DialogInterface.OnClickListener {
    final ScanDialogHolder holder;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        this.holder.activity.setResult(1210);
        this.holder.activity.finish();
        // finish only schedules teardown, so this assignment still lands on the live activity
        // object.
        this.holder.activity.pendingState = 2;
    }

    NoticeDialogListener(ScanDialogHolder scanDialogHolder) {
        this.holder = scanDialogHolder;
    }
}
