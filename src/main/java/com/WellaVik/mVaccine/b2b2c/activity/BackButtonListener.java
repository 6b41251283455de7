/*
 * Click handler that makes its button act like the system back key by calling the background scan
 * activity's own back-press handling.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.View;

final class BackButtonListener implements View.OnClickListener {
    final BackgroundScanActivity activity;

    BackButtonListener(BackgroundScanActivity backgroundScanActivity) {
        this.activity = backgroundScanActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.onBackPressed();
    }
}
