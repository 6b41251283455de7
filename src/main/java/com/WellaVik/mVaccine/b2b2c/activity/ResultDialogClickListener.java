/*
 * Dialog button handler that dismisses the dialog, then sets result code 1240 on the holder's
 * activity and finishes it, with the result set before finish so it is delivered.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class ResultDialogClickListener implements DialogInterface.OnClickListener {
    final ScanDialogHolder holder;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        this.holder.activity.setResult(1240);
        this.holder.activity.finish();
    }

    ResultDialogClickListener(ScanDialogHolder scanDialogHolder) {
        this.holder = scanDialogHolder;
    }
}
