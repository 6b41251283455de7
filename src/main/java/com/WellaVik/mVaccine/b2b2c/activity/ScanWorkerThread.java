/*
 * Background thread that runs one scan pass for the scan activity. It holds the static scanLock
 * and sets the CommonUtil.isRunFromScanActivity flag for the whole pass. Before scanning it can
 * refresh pattern or engine data through the activity's updater and record what changed. It then
 * posts progress messages to the handler, runs the post-scan step, resets the change flags,
 * refreshes the result and finishes the scan. cancel() stops the static engine and interrupts the
 * thread from outside.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.LabeledEntry;
import com.WellaVik.mVaccine.b2b2c.util.VaccineUtil;
import com.shared.core.util.BannerFileUtil;

final class ScanWorkerThread extends Thread {
    final ScanActivity activity;

    ScanWorkerThread(ScanActivity scanActivity) {
        this.activity = scanActivity;
    }

    @Override
    public void run() {
        boolean prepared;
        // The change flags are cleared before the lock is taken, so each pass starts from false.
        this.activity.changed = false;
        this.activity.patternChanged = false;
        this.activity.engineChanged = false;
        // The lock is static, so two worker threads, even from different activity instances, run
        // their passes one after the other.
        ScanActivity.scanLock.lock();
        CommonUtil.isRunFromScanActivity = true;
        // An explicit target sets the update URL, and otherwise the default target becomes the
        // path prefix.
        if (this.activity.target != null) {
            this.activity.updater.setUpdateUrl(this.activity.target);
        } else {
            this.activity.updater.setPathPrefix(this.activity.defaultTarget);
        }
        // The update step runs only when a pattern check or an engine check is requested.
        if (this.activity.checkPattern || this.activity.checkEngine) {
            try {
                prepared = this.activity.updater.isDownloadComplete();
                // Message 14 goes to the handler only while no update is already running.
                if (!this.activity.updater.isUpdating()) {
                    this.activity.handler.sendEmptyMessage(14);
                }
                try {
                    // A failing resource lookup or string fetch here is ignored, so the update
                    // goes on without the message.
                    this.activity.updater.setUpdateMessage(this.activity.getString(this.activity.getResourceId(BannerFileUtil.resolve(""), LabeledEntry.resolve(""))));
                } catch (Exception e) {
                }

                // Any running update is cancelled before a new one is started.
                if (prepared && (this.activity.checkPattern || this.activity.checkEngine)) {
                    this.activity.updater.cancelUpdate();
                    this.activity.updater.startUpdate();
                }
                // The pattern counts as changed when a pattern check was requested and
                // isUpdateNeeded reports false after the restart.
                if (prepared && this.activity.checkPattern && !this.activity.updater.isUpdateNeeded()) {
                    this.activity.patternChanged = true;
                }
                // The engine counts as changed when an engine check was requested and
                // isNetworkReady reports false after the restart.
                if (prepared && this.activity.checkEngine && !this.activity.updater.isNetworkReady()) {
                    this.activity.engineChanged = true;
                }
                if (this.activity.patternChanged || this.activity.engineChanged) {
                    this.activity.changed = true;
                    // Any change clears the stored list in the shared database before the scan
                    // step runs.
                    ScanActivity.vListDb.deleteVList();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // The result action is handled only when something changed and the activity asked to be
        // notified.
        if (this.activity.changed && this.activity.notifyOnChange) {
            VaccineUtil.handleResult(this.activity.getApplicationContext(), this.activity.resultAction);
        }
        if (this.activity.showProgress) {
            // Messages 12 and 11 are posted about one second apart, and an interrupt from cancel()
            // cuts the pause short and is printed without ending the pass.
            this.activity.handler.sendEmptyMessage(12);
            try {
                sleep(1000);
            } catch (InterruptedException e3) {
                e3.printStackTrace();
            }
            this.activity.handler.sendEmptyMessage(11);
        }

        try {
            // A post-scan failure is printed and swallowed, so the cleanup below still runs.
            this.activity.runPostScan();
        } catch (Exception e4) {
            e4.printStackTrace();
        }
        // The change flags are reset again before refreshResult, so they no longer show this
        // pass's changes afterwards.
        this.activity.changed = false;
        this.activity.patternChanged = false;
        this.activity.engineChanged = false;
        this.activity.refreshResult();
        this.activity.finishScan();
        ScanActivity.scanLock.unlock();
        CommonUtil.isRunFromScanActivity = false;
    }

    // Stops the scan this worker runs.
    void cancel() {
        if (ScanActivity.scanEngine != null) {
            ScanActivity.scanEngine.stopScan();
        }
        interrupt();
    }
}
