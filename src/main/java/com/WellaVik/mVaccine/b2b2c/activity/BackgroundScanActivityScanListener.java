/*
 * Engine callback for the background scan that writes straight into BackgroundScanActivity's
 * fields: onScanStart resets the counters, onScanProgress and onScanResult count each item and
 * record detections, onScanEnd clears scanning, may post message 97 and calls the worker's
 * finishWork, and onScanStateChanged posts message 2. runScanPhase and finishScan then read
 * threatCount and stopped from the same fields to choose the outcome.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import com.WellaVik.mVaccine.b2b2c.util.EmptyStringProvider;
import com.WellaVik.mVaccine.b2b2c.util.VaccineUtil;
import com.solrelia.smartmedic.OnScanListener;
import com.solrelia.smartmedic.VLog;

import java.util.ArrayList;
import java.util.HashMap;

final class BackgroundScanActivityScanListener implements OnScanListener {
    final BackgroundScanActivity activity;
    /**
     * Holds the type given to onScanStart so onScanEnd can branch on it.
     */
    String currentPath;

    BackgroundScanActivityScanListener(BackgroundScanActivity backgroundScanActivity) {
        this.activity = backgroundScanActivity;
        this.currentPath = "";
    }

    @Override
    public void onScanProgress(String fileName, float score) {
        this.activity.lastFoundPath = fileName;
        this.activity.scanCount++;
        // Only scores above 41.0 count: 41.0 itself is not a threat, 41.5 is.
        if (score > 41.0f) {
            this.activity.threatCount++;
            // threatCount has already risen, but names already in detectedPackages (filled by
            // onScanResult) add no new entry to resultList.
            if (this.activity.detectedPackages == null || !this.activity.detectedPackages.containsKey(fileName)) {
                String empty = EmptyStringProvider.get((Object) "");
                String empty2 = EmptyStringProvider.get((Object) "");
                String empty3 = EmptyStringProvider.get((Object) "");
                HashMap hashMap = new HashMap();
                hashMap.put(empty, "");
                hashMap.put(empty2, fileName);
                hashMap.put(empty3, String.valueOf(score));
                hashMap.put(EmptyStringProvider.get((Object) ""), EmptyStringProvider.get((Object) ""));
                // loadBaseInfo reads lastFoundPath, set to this fileName above, so the label
                // lookup is for this item.
                this.activity.loadBaseInfo(hashMap);
                this.activity.resultList.add(hashMap);
                // The whole list is handed to saveResultList after each new detection, not once at
                // the end of the scan.
                VaccineUtil.saveResultList(this.activity.getApplicationContext(), this.activity.resultList, this.activity.reportPath, false);
            }
        }
    }

    @Override
    public void onScanStart(String type, int totalFiles) {
        this.activity.scanning = true;
        this.currentPath = type;
        this.activity.totalFiles = totalFiles;
        // Counters start from zero for each phase, so a quick phase's threatCount does not carry
        // into the full phase.
        this.activity.scanCount = 0;
        this.activity.threatCount = 0;
        this.activity.lastFoundPath = null;
        if (type.equals("")) {
            this.activity.resultList = new ArrayList();
            this.activity.detectedPackages = new HashMap();
        } else if (type.equals("") && this.activity.resultList == null) {
            this.activity.resultList = new ArrayList();
        }
    }

    @Override
    public void onScanEnd(String unused) {
        // Cleared before any message is posted, so processMessage's check for 97 passes.
        this.activity.scanning = false;
        if (this.currentPath.equals("")) {
            if (!this.activity.stopped) {
                this.activity.handler.sendEmptyMessage(97);
            }
        } else if (this.currentPath.equals("")) {
            this.activity.handler.sendEmptyMessage(97);
        }
        // Called after whatever branch ran, so the worker's wait ends on every scan end.
        this.activity.scanWorker.finishWork();
    }

    @Override
    public void onScanResult(String packageName, String appName) {
        this.activity.lastFoundPath = packageName;
        this.activity.scanCount++;
        // A package is reported only when VaccineUtil.hasPackage is false and both names are
        // non-null; an empty appName is counted in scanCount but not as a threat.
        if (!VaccineUtil.hasPackage(this.activity.getApplicationContext().getPackageManager(), packageName) && (packageName != null && appName != null)) {
            VLog.log(BackgroundScanActivity.LOG_TAG, EmptyStringProvider.get((Object) "") + packageName + EmptyStringProvider.get((Object) "") + appName + EmptyStringProvider.get((Object) ""));
            if (appName.length() > 0) {
                this.activity.threatCount++;
                if (appName.contains(EmptyStringProvider.get((Object) ""))) {
                    appName = appName.replace(EmptyStringProvider.get((Object) ""), "");
                }
                // Inserted only when checkVList does not already find the package, so a repeated
                // scan adds no duplicate row.
                if (!BackgroundScanActivity.virusList.checkVList(packageName)) {
                    BackgroundScanActivity.virusList.insertVList("", packageName, appName, EmptyStringProvider.get((Object) ""));
                }
                if (this.activity.detectedPackages == null) {
                    this.activity.detectedPackages = new HashMap();
                }
                // Key and value are both the package name; onScanProgress uses the map only for
                // its keys.
                this.activity.detectedPackages.put(packageName, packageName);
            }
        }
    }

    @Override
    public void onScanStateChanged(boolean z) {
        // The boolean is ignored: any state change posts message 2, the database failure dialog.
        this.activity.handler.sendEmptyMessage(2);
    }
}
