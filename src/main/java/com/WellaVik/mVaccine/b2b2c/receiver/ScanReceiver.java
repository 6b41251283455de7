/*
 * Turns each package broadcast into one OnInstallWorker job whose input holds the package name, so
 * the scan runs under WorkManager rather than inside onReceive.
 */
package com.WellaVik.mVaccine.b2b2c.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.WellaVik.mVaccine.b2b2c.util.DeviceIdStore;
import com.WellaVik.mVaccine.b2b2c.worker.OnInstallWorker;

// Package broadcasts (added, installed, changed, replaced): starts a scan of the new package (OnInstallWorker).
public final class ScanReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        // The scheme-specific part of a package URI is the bare package name; without it there is
        // nothing to scan, so the broadcast is dropped.
        if (data == null || data.getSchemeSpecificPart() == null) {
            return;
        }
        Data input = new Data.Builder()
                .putString(DeviceIdStore.decode(""), data.getSchemeSpecificPart())
                .build();
        WorkManager.getInstance(context).enqueue(
                new OneTimeWorkRequest.Builder(OnInstallWorker.class).setInputData(input).build());
    }
}
