package com.solrelia.smartmedic.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.solrelia.smartmedic.OnScanListener;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.VLog;

import java.io.File;
import java.util.List;

// Scanner of the installed apps (and their APK files) through the SmartMedic engine; events go to an OnScanListener.
public final class SmartMedicScannerImpl {
    public static final int MODE_APPS = 0;
    public static final int MODE_APPS_AND_FILES = 1;

    private final Context context;
    private OnScanListener listener;
    private int mode = MODE_APPS;
    private int timeoutSec;
    private boolean deepScan;
    private volatile boolean running;
    private volatile boolean stopRequested;
    private Thread worker;

    public SmartMedicScannerImpl(Context context) {
        this.context = context;
    }

    public void setListener(OnScanListener listener) {
        this.listener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTimeout(int seconds) {
        this.timeoutSec = seconds;
    }

    public void setDeepScan(boolean deep) {
        this.deepScan = deep;
    }

    // True when the device is not an emulator, or is one the engine lets through.
    public boolean scan() {
        if (SmartMedic.usesLibrary()) {
            return new SmartMedicJni(context, null, (SmartMedicJni.ApkInfoCallback) null).isWhiteEmDevice();
        }
        return SmartMedicNative.isWhiteEmDevice(context);
    }

    // Root check before a scan (deep: the apps that give root too); info[0] gets what gave root away.
    public String scan(boolean deep, String[] info) {
        return checkRootingDetail(deep, info);
    }

    public String checkRooting(boolean deep) {
        return checkRootingDetail(deep, new String[2]);
    }

    // The engine's root verdict; info[0] gets the file that gave root away.
    public String checkRootingDetail(boolean deep, String[] info) {
        if (SmartMedic.usesLibrary()) {
            return new SmartMedicJni(context, null).checkRootAndReturnPackage(context, deep, info);
        }
        for (String p : SmartMedicNative.SU_PATHS) {
            if (new File(p).exists()) {
                info[0] = p;
                return "1";
            }
        }
        return SmartMedicNative.checkRoot();
    }

    // Threat name of an APK file, or "" when it is clean.
    public String scanApk(String apkPath, String priorityDirPrefix) {
        if (SmartMedic.usesLibrary()) {
            return new SmartMedicJni(context, null).checkFile(apkPath);
        }
        return SmartMedicNative.checkFile(context, apkPath);
    }

    // Threat name of an installed app by its package, or "" when the signature list has none.
    public String checkPackage(PackageInfo info) {
        return SmartMedicNative.checkPackage(context, info.packageName);
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        stopRequested = false;
        worker = new Thread(this::runScan);
        worker.start();
    }

    public void resume() {
        start();
    }

    private void runScan() {
        long deadline = timeoutSec > 0 ? System.currentTimeMillis() + timeoutSec * 1000L : Long.MAX_VALUE;
        String target = mode == MODE_APPS_AND_FILES ? "files" : "apps";
        try {
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            if (listener != null) {
                listener.onScanStart(target, packages.size());
            }
            for (PackageInfo p : packages) {
                if (stopRequested || System.currentTimeMillis() > deadline) {
                    break;
                }
                // every app is reported with its threat name ("" when clean); in file mode its APK too,
                // with a threat score (100 for a match, else 0)
                String name = checkPackage(p);
                if (listener != null) {
                    listener.onScanResult(p.packageName, name);
                }
                ApplicationInfo app = p.applicationInfo;
                if (mode == MODE_APPS_AND_FILES && app != null && app.sourceDir != null && listener != null) {
                    listener.onScanProgress(app.sourceDir, scanApk(app.sourceDir, "").length() > 0 ? 100f : 0f);
                }
            }
            if (listener != null) {
                if (stopRequested) {
                    listener.onScanStateChanged(false);
                } else {
                    listener.onScanEnd(target);
                }
            }
        } catch (RuntimeException e) {
            VLog.log(null, e.getMessage());
            OnScanListener l = listener;
            if (l != null) {
                l.onScanStateChanged(false);
            }
        } finally {
            running = false;
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        stopRequested = true;
    }

    public void stopScan() {
        stop();
    }

    public void finishScan() {
        stop();
    }

    public void close() {
        stop();
        listener = null;
    }
}
