/*
 * Click handler that opens the label text of its LabeledEntry. The label is read again on every
 * click, so it reflects the entry's value at the time of the click.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.View;

import com.WellaVik.mVaccine.b2b2c.util.DeviceIdStore;
import com.WellaVik.mVaccine.b2b2c.util.LabeledEntry;
import com.WellaVik.mVaccine.b2b2c.util.VaccineUtil;

final class ScanButtonClickListener implements View.OnClickListener {
    final BackgroundScanActivity activity;
    final LabeledEntry helper;

    ScanButtonClickListener(BackgroundScanActivity backgroundScanActivity, LabeledEntry labeledEntry) {
        this.activity = backgroundScanActivity;
        this.helper = labeledEntry;
    }

    @Override
    public void onClick(View view) {
        // A label containing the resolved marker is sent to launchViewIntent, and every other
        // label opens through openBrowser, both with the application context.
        if (this.helper.getLabel().contains(DeviceIdStore.resolve(""))) {
            VaccineUtil.launchViewIntent(this.activity.getApplicationContext(), this.helper.getLabel());
        } else {
            VaccineUtil.openBrowser(this.activity.getApplicationContext(), this.helper.getLabel());
        }
    }
}
