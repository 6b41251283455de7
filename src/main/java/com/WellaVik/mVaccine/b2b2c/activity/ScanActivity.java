/*
 * onCreate sets up the views, the static database and the service binding, then marks readyToScan;
 * nothing scans until startScan resets the state and launches ScanWorkerThread. runPostScan builds
 * a fresh engine each call and blocks its thread while the engine runs, and finishScan hops to the
 * UI thread to show the outcome. Progress reaches the screen as handler messages on the main
 * looper, handled by onScanMessage.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.WellaVik.mVaccine.b2b2c.IMvcIsolService;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.DeviceIdStore;
import com.WellaVik.mVaccine.b2b2c.util.VaccineUtil;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import kr.co.cu.onbank.R;

// Full scan screen: the user starts the scan; the worker (ScanWorkerThread) updates the engine and scans
// the apps and their files (ScanResultListener counts and stores the detections); the detections go to
// the result log (ResultLogActivity), whose result code goes back to the caller.
public final class ScanActivity extends Activity {
    static final String TAG = "ScanActivity";
    static final int REQUEST_RESULT_LOG = 1;
    static final ReentrantLock scanLock = new ReentrantLock();
    /**
     * Static and replaced by each onCreate, so all instances share the last database opened.
     */
    static DBManager vListDb;
    /**
     * Static; each runPostScan replaces it with a new engine.
     */
    static SmartMedicScannerImpl scanEngine;

    SmartMedicUpdaterImpl updater;
    Handler handler;
    AlertDialog dialog;
    ScanWorkerThread scanWorker;
    IMvcIsolService isolService;
    boolean isBound;
    boolean readyToScan;
    boolean scanning;
    boolean scanStopped;
    boolean scanFinished;
    boolean stopRequested;
    boolean skipEndNotice;
    boolean checkPattern;
    boolean checkEngine;
    boolean changed;
    boolean patternChanged;
    boolean engineChanged;
    boolean notifyOnChange;
    boolean showProgress;
    int scannedCount;
    int detectedCount;
    int flaggedCount;
    int scanType;
    String currentItem;
    String target;
    String defaultTarget = "";
    String resultAction;
    String resultListKey = "";
    ArrayList resultList;
    HashMap detectedMap;
    private TextView status;
    private ScanServiceConnection connection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vaccine_scan);
        status = findViewById(R.id.vaccine_status);
        Button start = findViewById(R.id.vaccine_action);
        start.setOnClickListener(new ScanActivityClickListener(this));
        findViewById(R.id.vaccine_status).setOnClickListener(new ScanViewClickListener(this));
        // Null when the caller sent no such extra.
        target = getIntent().getStringExtra(DeviceIdStore.decode(""));
        vListDb = DBManager.getInstance(getApplicationContext(), DeviceIdStore.decodeString(""), null, 2);
        updater = new SmartMedicUpdaterImpl(this);
        // Bound to the main looper because onScanMessage touches views; other threads reach it
        // through refreshResult.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onScanMessage(msg.what);
            }
        };
        connection = new ScanServiceConnection(this);
        VaccineUtil.bindIsolService(this, connection);
        // Set right after asking to bind, not when the service is connected.
        readyToScan = true;
    }

    void startScan() {
        scanning = true;
        scanFinished = false;
        stopRequested = false;
        // A fresh list for each scan; the previous scan's detections are dropped.
        resultList = new ArrayList();
        status.setText(R.string.vaccine_scan_running);
        scanWorker = new ScanWorkerThread(this);
        scanWorker.start();
    }

    // Runs the scan of the apps and their files and waits for its end.
    void runPostScan() throws InterruptedException {
        // A new engine with a listener bound to this activity for every run.
        scanEngine = new SmartMedicScannerImpl(getApplicationContext());
        scanEngine.setListener(new ScanResultListener(this));
        scanEngine.setMode(SmartMedicScannerImpl.MODE_APPS_AND_FILES);
        scanEngine.start();
        // Polls every 100 ms; an interrupt leaves this method through the thrown
        // InterruptedException while the engine may still be running.
        while (scanEngine.isRunning()) {
            Thread.sleep(100);
        }
    }

    void refreshResult() {
        // Message 1 redraws the scanned and detected counts.
        handler.sendEmptyMessage(1);
    }

    // The detections go to the result log; without any the caller hears "no virus" (1000).
    void finishScan() {
        // Set on the calling thread before the UI post, so onBackPressed sees the scan as over at
        // once.
        scanning = false;
        scanFinished = true;
        runOnUiThread(() -> {
            // A stop outranks detections: with detectedCount 2 and stopRequested, only the stopped
            // text is shown and no result is set.
            if (stopRequested) {
                status.setText(R.string.vaccine_scan_stopped);
            } else if (detectedCount > 0) {
                startActivityForResult(new Intent(this, ResultLogActivity.class), REQUEST_RESULT_LOG);
            } else {
                status.setText(R.string.vaccine_no_threat);
                // The screen stays open with result 1000 until the user leaves it.
                setResult(1000);
            }
        });
    }

    // Adds the app's label to a detection.
    void loadBaseInfo(Map info) {
        if (currentItem != null) {
            // currentItem is stored as it is, with no label lookup.
            info.put(DeviceIdStore.decode(""), currentItem);
        }
    }

    int getResourceId(String type, String name) {
        // Returns 0 when no resource of that name and type exists.
        return getResources().getIdentifier(name, type, getPackageName());
    }

    void onScanMessage(int what) {
        switch (what) {
            case 0:
            // 0 and 1 show the counts, 2 and 16 the stopped text, 11 and 12 the scan or update
            // text, 14 a network failure toast; other codes are ignored.
            case 1:
                status.setText(getString(R.string.vaccine_scan_count, scannedCount, detectedCount));
                break;
            case 2:
            case 16:
                status.setText(R.string.vaccine_scan_stopped);
                break;
            case 11:
            case 12:
                status.setText(what == 12 ? R.string.vaccine_update_running : R.string.vaccine_scan_running);
                break;
            case 14:
                Toast.makeText(this, R.string.vaccine_network_fail, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RESULT_LOG) {
            // Passes the result log's code to the caller and closes this screen.
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Without a running scan, Back behaves normally; during a scan it asks first.
        if (!scanning) {
            super.onBackPressed();
            return;
        }
        dialog = new AlertDialog.Builder(this).setMessage(R.string.vaccine_stop_scan)
                .setPositiveButton(R.string.vaccine_ok, new StopScanDialogListener(this))
                .setNegativeButton(R.string.vaccine_cancel, null).show();
    }

    @Override
    protected void onDestroy() {
        unbindService(connection);
        super.onDestroy();
    }
}
