/*
 * Runs on the main looper so it may touch the status view. For a message carrying a Bundle, it
 * sets the status text to each value followed by a percent sign, so with several keys the last one
 * iterated wins.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// Update progress of ScanTask's updater, shown in the status line.
final class ScanHandler extends Handler {
    final ScanTask task;

    ScanHandler(ScanTask task) {
        super(Looper.getMainLooper());
        this.task = task;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj instanceof Bundle) {
            Bundle b = (Bundle) msg.obj;
            for (String key : b.keySet()) {
                task.statusView.setText(b.get(key) + "%");
            }
        }
    }
}
