/*
 * Click handler that forwards any tap on its view to scan_ui on the MainActivity it was built
 * with.
 */
package com.WellaVik.mVaccine.b2b2c.main;

import android.view.View;

final class ScanUiClickListener implements View.OnClickListener {
    final MainActivity activity;

    @Override
    public void onClick(View v) {
        activity.scan_ui();
    }

    ScanUiClickListener(MainActivity activity) {
        this.activity = activity;
    }
}
