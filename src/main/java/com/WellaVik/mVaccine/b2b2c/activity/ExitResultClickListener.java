/*
 * Dialog button handler that dismisses the dialog, sets result code 1250, flags the background
 * scan activity for exit and finishes it.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class ExitResultClickListener implements DialogInterface.OnClickListener {
    final BackgroundScanActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        this.activity.setResult(1250);
        // The exit flag is raised before finish, so it is already set when the activity's teardown
        // runs.
        this.activity.exitRequested = true;
        this.activity.finish();
    }

    ExitResultClickListener(BackgroundScanActivity backgroundScanActivity) {
        this.activity = backgroundScanActivity;
    }
}
