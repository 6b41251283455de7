/*
 * Runs a background scan on a worker thread while holding the activity's static scanLock. It
 * initialises the engine, and if the native library loaded, it builds an updater, resets the
 * activity's failure flags, sets the CommonUtil run flags and picks its server settings.
 * Global.bBackgroundScan then chooses between two paths: update and then one scan phase, or a
 * first phase run with true, followed by an update and a second phase only if that first phase
 * fails. Each return in run unlocks scanLock, and each return after the run flags were set also
 * clears them. cancel and finishWork both end work by setting the volatile workDone.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.DeviceIdStore;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.VaccineUtil;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;

final class ScanThread extends Thread {
    final BackgroundScanActivity activity;

    @Override
    public void run() {
        // scanLock is static, so threads started from different activity instances wait on the
        // same lock.
        BackgroundScanActivity.scanLock.lock();
        // A failed init is only printed; the JNI loaded flag checked below decides whether to
        // continue.
        try {
            SmartMedic.init(this.activity.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        VLog.log(BackgroundScanActivity.LOG_TAG, DeviceIdStore.get("") + SmartMedicJni.loaded);
        VLog.log(BackgroundScanActivity.LOG_TAG, DeviceIdStore.get(""));
        // Without the native library no scan runs, and control skips to the end, which unlocks and
        // finishes with result 1000.
        if (SmartMedicJni.loaded) {
            this.activity.updater = new SmartMedicUpdaterImpl(this.activity);
            // serverPath is applied first; if updateUrl is null and serverPath is also null, the
            // default path is used below, so with both null the prefix becomes defaultServerPath.
            if (this.activity.serverPath != null) {
                this.activity.updater.setPathPrefix(this.activity.serverPath);
            }
            // The failure flags start false for this run, and runUpdate only ever sets them to
            // true.
            this.activity.updateNeeded = false;
            this.activity.downloadFailed = false;
            this.activity.networkFailed = false;
            // These statics stay true until one of the returns below clears them.
            CommonUtil.isRun = true;
            CommonUtil.isRunFromBackgroundScanActivity = true;
            if (this.activity.updateUrl != null) {
                this.activity.updater.setUpdateUrl(this.activity.updateUrl);
            } else if (this.activity.serverPath == null) {
                this.activity.updater.setPathPrefix(this.activity.defaultServerPath);
            }
            // Message 12 is posted to the activity's handler, then the thread waits one second
            // before scanning; an interrupt only cuts the wait short.
            if (this.activity.delayBeforeScan) {
                this.activity.handler.sendEmptyMessage(12);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }
            VLog.log(BackgroundScanActivity.LOG_TAG, DeviceIdStore.get(""));
            // A value of 0 selects update first, then one phase with false; any other value first
            // tries a phase with true.
            if (Global.bBackgroundScan == 0) {
                runUpdate();
                try {
                    BackgroundScanActivity.reportStep(this.activity, 102);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                this.activity.prepareScan();
                boolean firstPassPassed = BackgroundScanActivity.runScanPhase(this.activity, false);
                VLog.log(BackgroundScanActivity.LOG_TAG, DeviceIdStore.get("") + firstPassPassed);
                if (firstPassPassed) {
                    VLog.log(BackgroundScanActivity.LOG_TAG, DeviceIdStore.get(""));
                } else {
                    // The first phase failed, so the flags are reset and the method returns
                    // without setResult, finish or finishScan.
                    this.activity.updateNeeded = false;
                    this.activity.downloadFailed = false;
                    this.activity.networkFailed = false;
                    BackgroundScanActivity.scanLock.unlock();
                    CommonUtil.isRunFromBackgroundScanActivity = false;
                    CommonUtil.isRun = false;
                    return;
                }
            } else {
                // The || short-circuits: when finishEarly is true, runScanPhase is not called and
                // the thread finishes with 1000 at once.
                boolean secondPassPassed = this.activity.finishEarly || BackgroundScanActivity.runScanPhase(this.activity, true);
                VLog.log(BackgroundScanActivity.LOG_TAG, DeviceIdStore.get("") + secondPassPassed);
                // This early exit skips finishScan and the flag reset done in the common tail.
                if (secondPassPassed) {
                    this.activity.setResult(1000);
                    this.activity.finish();
                    BackgroundScanActivity.scanLock.unlock();
                    CommonUtil.isRunFromBackgroundScanActivity = false;
                    CommonUtil.isRun = false;
                    return;
                }
                // Reached only when the first phase failed; the update and a second phase with
                // false follow, reported as step 101.
                runUpdate();
                try {
                    BackgroundScanActivity.reportStep(this.activity, 101);
                } catch (Exception e22) {
                    e22.printStackTrace();
                }
                this.activity.prepareScan();
                boolean secondPhasePassed = BackgroundScanActivity.runScanPhase(this.activity, false);
                VLog.log(BackgroundScanActivity.LOG_TAG, DeviceIdStore.get("") + secondPhasePassed);
                if (!secondPhasePassed) {
                    this.activity.updateNeeded = false;
                    this.activity.downloadFailed = false;
                    this.activity.networkFailed = false;
                    BackgroundScanActivity.scanLock.unlock();
                    CommonUtil.isRunFromBackgroundScanActivity = false;
                    CommonUtil.isRun = false;
                    return;
                }
                // The result is set and finish called before step 103 is reported; both success
                // paths then share the tail below.
                this.activity.setResult(1000);
                this.activity.finish();
                try {
                    BackgroundScanActivity.reportStep(this.activity, 103);
                } catch (Exception e222) {
                    e222.printStackTrace();
                }
            }
            // Common tail for successful scans: the flags are reset and finishScan runs, then the
            // lock is released and the CommonUtil flags are cleared.
            VLog.log(BackgroundScanActivity.LOG_TAG, DeviceIdStore.get(""));
            this.activity.updateNeeded = false;
            this.activity.downloadFailed = false;
            this.activity.networkFailed = false;
            this.activity.finishScan();
            VLog.log(BackgroundScanActivity.LOG_TAG, DeviceIdStore.get(""));
            BackgroundScanActivity.scanLock.unlock();
            CommonUtil.isRunFromBackgroundScanActivity = false;
            CommonUtil.isRun = false;
            VLog.log(BackgroundScanActivity.LOG_TAG, DeviceIdStore.get(""));
            return;
        }
        // Reached only when the native library did not load; the CommonUtil flags were never set
        // on this path.
        BackgroundScanActivity.scanLock.unlock();
        this.activity.setResult(1000);
        this.activity.finish();
    }

    // Runs the engine update when a download or network check is requested.
    private void runUpdate() {
        // No update runs unless checkDownload or checkNetwork is set, but the status report at the
        // end is checked either way.
        if (this.activity.checkDownload || this.activity.checkNetwork) {
            try {
                this.activity.updater.isDownloadComplete();
                this.activity.updater.isUpdating();
                try {
                    // The update message comes from a string resource looked up through
                    // resolveMessageId; any failure there is ignored and the update still starts.
                    this.activity.updater.setUpdateMessage(this.activity.getString(BackgroundScanActivity.resolveMessageId(this.activity, DeviceIdStore.get(""), DeviceIdStore.get(""))));
                } catch (Exception e) {
                }
                if (this.activity.checkDownload || this.activity.checkNetwork) {
                    // Any update in progress is cancelled before a fresh one starts.
                    this.activity.updater.cancelUpdate();
                    this.activity.updater.startUpdate();
                }
                // A failure is recorded only for a check that was requested: with checkDownload
                // true and checkNetwork false, an incomplete download sets downloadFailed and
                // networkFailed stays false.
                if (this.activity.checkDownload && !this.activity.updater.isDownloadComplete()) {
                    this.activity.downloadFailed = true;
                }
                if (this.activity.checkNetwork && !this.activity.updater.isNetworkReady()) {
                    this.activity.networkFailed = true;
                }
                // Either failure marks updateNeeded and deletes the list held in the static
                // virusList.
                if (this.activity.downloadFailed || this.activity.networkFailed) {
                    this.activity.updateNeeded = true;
                    BackgroundScanActivity.virusList.deleteVList();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // Reporting needs both updateNeeded and reportEnabled, and statusText is sent as it
        // stands.
        if (this.activity.updateNeeded && this.activity.reportEnabled) {
            VaccineUtil.reportStatus(this.activity.getApplicationContext(), this.activity.statusText);
        }
    }

    ScanThread(BackgroundScanActivity backgroundScanActivity) {
        this.activity = backgroundScanActivity;
    }

    /**
     * Set true by both cancel and finishWork, and nothing in this class resets it; volatile makes
     * the write visible to other threads.
     */
    volatile boolean workDone;

    // Stops the running scan phase.
    void cancel() {
        // stopped is raised before stopScan, so it is set even when no engine exists to stop.
        this.activity.stopped = true;
        if (this.activity.scanEngine != null) {
            this.activity.scanEngine.stopScan();
        }
        this.workDone = true;
    }

    // The scanner reported the end of a scan phase.
    void finishWork() {
        // Unlike cancel, this leaves stopped and the engine untouched.
        this.workDone = true;
    }
}
