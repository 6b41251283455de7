/*
 * Waits for a just-installed package to become visible, then asks the scanning engine about the
 * package and, if that finds nothing, about its APK file. A non-empty threat name is written to
 * the database unless checkVList reports the package, and is shown by starting BgRtCheck with the
 * text "package : threat". Packages from STORE_INSTALLER are skipped when keepStoreApps is true.
 * Whatever happens, the owning worker is told to stop when run ends.
 */
package com.WellaVik.mVaccine.b2b2c.worker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.WellaVik.mVaccine.b2b2c.activity.BgRtCheck;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.DeviceIdStore;
import com.WellaVik.mVaccine.b2b2c.util.LabeledEntry;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;

// Scans a newly installed app: waits until the package manager has it, checks the package and its APK
// with the engine, keeps a detection in the result log and shows the real-time alert (BgRtCheck).
final class InstallThread extends Thread {
    static final String STORE_INSTALLER = "com.android.vending";
    /**
     * With a 500 ms sleep after each failed try, 20 tries wait about 10 seconds at most before the
     * package counts as not found.
     */
    static final int WAIT_TRIES = 20;
    final OnInstallWorker worker;
    final String packageName;
    final boolean keepStoreApps;

    InstallThread(OnInstallWorker worker, String packageName, boolean keepStoreApps) {
        this.worker = worker;
        this.packageName = packageName;
        this.keepStoreApps = keepStoreApps;
    }

    @Override
    public void run() {
        Context context = worker.getApplicationContext();
        try {
            PackageInfo info = waitForPackage(context.getPackageManager());
            // Nothing is scanned for a package that never appeared, or one from STORE_INSTALLER
            // while keepStoreApps is true; the finally block still stops the worker.
            if (info == null || (keepStoreApps && STORE_INSTALLER.equals(installer(context.getPackageManager())))) {
                return;
            }
            SmartMedic.init(context);
            SmartMedicScannerImpl scanner = new SmartMedicScannerImpl(context);
            // An empty string means no threat; the length checks below treat it as a clean result.
            String threat = scanner.checkPackage(info);
            // The APK is scanned only when the package check found nothing and the package has a
            // known source path.
            if (threat.length() == 0 && info.applicationInfo != null && info.applicationInfo.sourceDir != null) {
                threat = scanner.scanApk(info.applicationInfo.sourceDir, "");
            }
            if (threat.length() == 0) {
                return;
            }
            try {
                // Database errors are only logged, so the alert below is still shown when
                // recording the detection fails.
                DBManager db = DBManager.getInstance(context, DeviceIdStore.decodeString(""), null, 2);
                if (!db.checkVList(packageName)) {
                    db.insertVList("", packageName, threat, LabeledEntry.get(""));
                }
            } catch (RuntimeException e) {
                VLog.log(null, e.getMessage());
            }
            Intent intent = new Intent(context, BgRtCheck.class);
            // NEW_TASK is needed because the activity is started from an application context, not
            // from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(LabeledEntry.decode((Object) ""), 0);
            // For example, package "com.example.app" with threat "X" gives the text
            // "com.example.app : X".
            intent.putExtra(DeviceIdStore.decode(""), packageName + " : " + threat);
            context.startActivity(intent);
        } finally {
            // Runs on every exit path, including the early returns and exceptions from the
            // scanner, so the worker is always stopped.
            worker.stopWork();
        }
    }

    private PackageInfo waitForPackage(PackageManager pm) {
        for (int i = 0; i < WAIT_TRIES; i++) {
            try {
                // Returns on the first try that finds the package; NameNotFoundException means it
                // is not registered yet, and the loop sleeps and tries again.
                return pm.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    // An interrupt ends the wait early and counts as package not found.
                    return null;
                }
            }
        }
        return null;
    }

    private String installer(PackageManager pm) {
        try {
            // Null comes back when no installer is recorded or the package is gone
            // (IllegalArgumentException), and null never equals STORE_INSTALLER.
            return pm.getInstallerPackageName(packageName);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
