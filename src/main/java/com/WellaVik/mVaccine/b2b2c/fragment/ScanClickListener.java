package com.WellaVik.mVaccine.b2b2c.fragment;

import android.view.View;

// The scan screen's button while it scans: stops the scan.
final class ScanClickListener implements View.OnClickListener {
    final ScanTask task;

    ScanClickListener(ScanTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        task.scanState = 2;
        new ScanStopThread(task).start();
        task.cancel(false);
    }
}
