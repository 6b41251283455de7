/*
 * Dialog button handler that dismisses the dialog, then sets result code 1210 on the BgRtCheck
 * activity and finishes it, setting the result before finish so it is delivered.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class BgRtCheckDialogListener implements DialogInterface.OnClickListener {
    final BgRtCheck activity;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        this.activity.setResult(1210);
        this.activity.finish();
    }

    BgRtCheckDialogListener(BgRtCheck bgRtCheck) {
        this.activity = bgRtCheck;
    }
}
