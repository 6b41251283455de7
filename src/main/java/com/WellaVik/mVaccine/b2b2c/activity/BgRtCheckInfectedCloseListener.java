/*
 * Closes the BgRtCheck screen with code 1210: it closes the notification bar, dismisses the
 * dialog, sets 1210 as the result, finishes and sends the task to the back, then hands 1210 to
 * SetResultAndBroadcasting.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class BgRtCheckInfectedCloseListener implements DialogInterface.OnClickListener {
    final BgRtCheck check;

    BgRtCheckInfectedCloseListener(BgRtCheck bgRtCheck) {
        this.check = bgRtCheck;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.check.closeNotifiationBar();
        dialogInterface.dismiss();
        this.check.setResult(1210);
        this.check.finish();
        this.check.moveTaskToBack(true);
        this.check.SetResultAndBroadcasting(1210);
        this.check.finish();
    }
}
