/*
 * State lives in this activity's fields, most of them written by
 * BackgroundScanActivityScanListener on the engine's callbacks and read by runScanPhase and
 * finishScan. onCreate reads the caller's extras, opens the static detection database, binds the
 * isolation service and starts ScanThread at once, without waiting for the binding. runScanPhase
 * is a static helper that takes the activity, builds the engine on first use and blocks until the
 * phase ends. The end of a scan arrives as message 97, which processMessage turns into finishScan;
 * one progress notification, id 12345, is shown from startScan until finishScan or the exit
 * listener cancels it.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.WellaVik.mVaccine.b2b2c.IMvcIsolService;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.DeviceIdStore;
import com.WellaVik.mVaccine.b2b2c.util.NotificationFactory;
import com.WellaVik.mVaccine.b2b2c.util.StringDecoder;
import com.WellaVik.mVaccine.b2b2c.util.VaccineUtil;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import kr.co.cu.onbank.R;

// Background scan: updates the engine (ScanThread), scans the installed apps with a notification showing
// the progress, and hands the detections to the result log (ResultLogActivity). The result code
// (Constants 1000...1300) goes back to the caller.
public final class BackgroundScanActivity extends Activity {
    static final String LOG_TAG = "BackgroundScanActivity";
    static final String TAG = LOG_TAG;
    static final int REQUEST_RESULT_LOG = 1;
    static final ReentrantLock scanLock = new ReentrantLock();
    /**
     * Static, so the scan listener reaches it as BackgroundScanActivity.virusList; each onCreate
     * replaces it.
     */
    static DBManager virusList;
    static int sMode;
    static int exitMode;
    static int exitState;
    static int cancelState;

    SmartMedicUpdaterImpl updater;
    String serverPath;
    String defaultServerPath = "";
    String updateUrl;
    String statusText;
    String requestType;
    String reportPath;
    String lastFoundPath;
    boolean delayBeforeScan;
    boolean finishEarly;
    boolean checkDownload;
    boolean checkNetwork;
    boolean updateNeeded;
    boolean downloadFailed;
    boolean networkFailed;
    boolean reportEnabled;
    boolean resultChosen;
    boolean exitRequested;
    boolean retryRequested;
    boolean mvcConnected;
    boolean scanning;
    boolean stopped;
    /**
     * Makes finishScan act only once per scan; startScan clears it again.
     */
    private boolean finished;
    AlertDialog retryDialog;
    AlertDialog stopDialog;
    Handler handler;
    ScanThread scanWorker;
    SmartMedicScannerImpl scanEngine;
    IMvcIsolService mvcIsolService;
    ArrayList resultList = new ArrayList();
    HashMap detectedPackages;
    int scanCount;
    int threatCount;
    int totalFiles;
    private MvcServiceConnection connection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new WeakActivityHandler(this);
        Intent intent = getIntent();
        requestType = intent.getStringExtra(StringDecoder.decode(""));
        updateUrl = intent.getStringExtra(StringDecoder.decode(""));
        // App-private files directory, passed by the scan listener to saveResultList for the
        // report.
        reportPath = getFilesDir().getAbsolutePath();
        // Opens the detection database with version 2; onScanResult checks and inserts detected
        // packages here.
        virusList = DBManager.getInstance(getApplicationContext(), DeviceIdStore.decodeString(""), null, 2);
        connection = new MvcServiceConnection(this);
        VaccineUtil.bindIsolService(this, connection);
        startScan();
    }

    void startScan() {
        // Both flags are reset so a new scan does not inherit the end state or the stop of a
        // previous one.
        finished = false;
        stopped = false;
        // Uses notification id 12345, so the same entry is replaced by later progress texts and
        // removed by finishScan.
        notifyProgress(getString(R.string.vaccine_scan_running));
        scanWorker = new ScanThread(this);
        scanWorker.start();
    }

    void prepareScan() {
        scanEngine = new SmartMedicScannerImpl(getApplicationContext());
        scanEngine.setListener(new BackgroundScanActivityScanListener(this));
        resultList = new ArrayList();
    }

    // Runs one scan phase and waits for its end. The quick phase checks the apps only and is passed when
    // it found nothing; the full phase checks the apps and their files and is passed when it was not stopped.
    static boolean runScanPhase(BackgroundScanActivity activity, boolean quick) {
        // The engine and its listener are made on the first phase only; resultList is reset only
        // then, so a second phase adds to the same list.
        if (activity.scanEngine == null) {
            activity.prepareScan();
        }
        // Cleared before starting, so a true left by the previous phase does not end this phase's
        // wait at once.
        activity.scanWorker.workDone = false;
        activity.scanEngine.setMode(quick ? SmartMedicScannerImpl.MODE_APPS : SmartMedicScannerImpl.MODE_APPS_AND_FILES);
        activity.scanEngine.start();
        // Polls every 100 ms until workDone is set or the engine stops running, whichever comes
        // first.
        while (!activity.scanWorker.workDone && activity.scanEngine.isRunning()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt does not leave the loop; it marks the scan stopped, so the phase
                // reports not completed once the engine ends.
                activity.stopped = true;
            }
        }
        boolean completed = !activity.stopped && !activity.exitRequested;
        // Example: a quick phase that completes with threatCount 2 returns false, one with 0
        // returns true; a full phase returns true whenever it completed. threatCount is reset by
        // the listener's onScanStart for each phase.
        return quick ? completed && activity.threatCount == 0 : completed;
    }

    static void reportStep(BackgroundScanActivity activity, int step) {
        activity.notifyProgress(activity.getString(R.string.vaccine_scan_step, step));
    }

    static int resolveMessageId(Context context, String type, String name) {
        // Returns 0 when no resource of that name and type exists in this package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    static void processMessage(BackgroundScanActivity activity, Message msg) {
        switch (msg.what) {
            // Sent by the listener's onScanStateChanged; the dialog cannot be cancelled, so only
            // its OK button (BgAbortListener) closes it.
            case 2:
                new AlertDialog.Builder(activity).setMessage(R.string.vaccine_db_fail).setCancelable(false)
                        .setPositiveButton(R.string.vaccine_ok, new BgAbortListener(activity)).show();
                break;
            case 12:
                activity.notifyProgress(activity.getString(R.string.vaccine_update_running));
                break;
            case 97:
                // onScanEnd clears scanning before posting 97, so this normally passes; a 97
                // arriving while a scan runs is ignored.
                if (!activity.scanning) {
                    activity.finishScan();
                }
                break;
            default:
                break;
        }
    }

    // The scan is over: the detections go to the result log, else the caller hears "no virus" (1000).
    synchronized void finishScan() {
        if (finished) {
            return;
        }
        finished = true;
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(12345);
        // Example: threatCount 3 and not stopped opens the result log; threatCount 3 but stopped
        // returns 1230; threatCount 0 returns 1000.
        if (threatCount > 0 && !stopped) {
            if (isFinishing()) {
                // the caller already has its result: the result log opens on its own
                startActivity(new Intent(getApplicationContext(), ResultLogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                // Posted to the UI thread; the result log's code comes back through
                // onActivityResult under REQUEST_RESULT_LOG.
                runOnUiThread(() -> startActivityForResult(new Intent(this, ResultLogActivity.class), REQUEST_RESULT_LOG));
            }
        } else {
            setResult(stopped ? 1230 : 1000);
            finish();
        }
    }

    // Adds the app's label to a detection.
    void loadBaseInfo(Map info) {
        // lastFoundPath is the last file or package name the listener saw; it is looked up as a
        // package, and when that fails the raw name is stored instead of a label.
        if (lastFoundPath != null) {
            try {
                info.put(DeviceIdStore.decode(""), String.valueOf(getPackageManager().getApplicationLabel(
                        getPackageManager().getApplicationInfo(lastFoundPath, 0))));
            } catch (Exception e) {
                info.put(DeviceIdStore.decode(""), lastFoundPath);
            }
        }
    }

    /**
     * Same id 12345 each time, so each call replaces the previous text instead of adding a
     * notification.
     */
    private void notifyProgress(String text) {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(12345,
                NotificationFactory.create(this, null, text, text, getString(R.string.vaccine_scan_title), 0, false, false));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RESULT_LOG) {
            // Passes the result log's code to the caller unchanged.
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the scan; only the dialog's OK button (StartBgScanListener) acts,
        // and Cancel just closes it.
        stopDialog = new AlertDialog.Builder(this).setMessage(R.string.vaccine_stop_scan)
                .setPositiveButton(R.string.vaccine_ok, new StartBgScanListener(this))
                .setNegativeButton(R.string.vaccine_cancel, null).show();
    }

    @Override
    protected void onDestroy() {
        // Null only if onCreate did not reach the binding.
        if (connection != null) {
            unbindService(connection);
        }
        super.onDestroy();
    }
}
