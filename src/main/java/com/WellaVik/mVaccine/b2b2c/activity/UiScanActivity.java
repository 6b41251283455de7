/*
 * onCreate reads only six extras (autoScan, checkApps, checkRemovable, checkRoot, scanTimeout,
 * updateUrl), each keeping its field default when absent; the other option fields keep their
 * initial values. setFragment swaps the one container between the scanning, result and closing
 * pages, and the first page is added only on a fresh start, since the fragment manager restores it
 * after recreation.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

import com.WellaVik.mVaccine.b2b2c.IMvcIsolService;
import com.WellaVik.mVaccine.b2b2c.fragment.UiScanFinishFragment;
import com.WellaVik.mVaccine.b2b2c.fragment.UiScanResultFragment;
import com.WellaVik.mVaccine.b2b2c.fragment.UiScanningFragment;
import com.WellaVik.mVaccine.b2b2c.util.VaccineUtil;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;

import java.util.concurrent.locks.ReentrantLock;

import kr.co.cu.onbank.R;

// Scan screen with its own views: the scanning page (UiScanningFragment, which runs ScanTask), then the
// detections (UiScanResultFragment) and the closing page (UiScanFinishFragment). The options below
// are the caller's intent extras; ScanTask reads them.
public final class UiScanActivity extends Activity {
    /**
     * Public and static, so one lock is shared by every instance and its fragments.
     */
    public static final ReentrantLock scanLock = new ReentrantLock();
    /**
     * State codes given to setFragment; any other value shows the scanning page.
     */
    public static final int STATE_RESULT = 9002;
    public static final int STATE_FINISH = 9003;

    public Button actionButton;
    final String tag = "UiScanActivity";
    IMvcIsolService isolService;
    boolean serviceBound;
    private UiServiceConnection connection;

    // what ScanTask is told to do
    public boolean autoScan;
    public boolean checkApps;
    public boolean checkRemovable;
    /**
     * Stays true unless the caller sends checkRoot false.
     */
    public boolean checkRoot = true;
    public boolean rootCheck = true;
    public boolean rootPackages;
    public boolean rootingScan;
    public IMvcIsolService rootingTarget;
    public boolean scanAll;
    public boolean scanMode = true;
    /**
     * Defaults to scanning apps and their files.
     */
    public int scanOption = SmartMedicScannerImpl.MODE_APPS_AND_FILES;
    public boolean scanPackageTarget;
    public int scanTimeout;
    public int flagsValue;
    public int delayExitSeconds;
    public boolean deleteMode;
    public boolean showWarning;
    public boolean showRootedMessage;
    public String updateUrl;
    public int updateDelay;
    public boolean waitOnStart;

    // state of its dialogs (ScanDialogHolder's listeners)
    Dialog dialog;
    boolean dismissRequested;
    int pendingState;
    int resultMode;
    int resultState;
    boolean userConfirmed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vaccine_ui_scan);
        actionButton = findViewById(R.id.vaccine_action);
        findViewById(R.id.vaccine_version).setOnClickListener(new PatternVersionClickListener(this));
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The field's current value is the default, so a missing extra leaves it unchanged.
            autoScan = extras.getBoolean("autoScan", autoScan);
            checkApps = extras.getBoolean("checkApps", checkApps);
            checkRemovable = extras.getBoolean("checkRemovable", checkRemovable);
            checkRoot = extras.getBoolean("checkRoot", checkRoot);
            scanTimeout = extras.getInt("scanTimeout", scanTimeout);
            updateUrl = extras.getString("updateUrl", updateUrl);
        }
        connection = new UiServiceConnection(this);
        VaccineUtil.bindIsolService(this, connection);
        // Copies the reference isolService holds at this moment; later assignments to isolService
        // do not update it.
        rootingTarget = isolService;
        if (savedInstanceState == null) {
            setFragment(0, 0, null);
        }
    }

    // 9002: the detections, 9003: the closing page (sub = its stage, counts = scanned / found / removed); else scanning.
    public void setFragment(int state, int sub, int[] counts) {
        Fragment f;
        if (state == STATE_RESULT) {
            f = new UiScanResultFragment();
        } else if (state == STATE_FINISH) {
            // Null counts become {0, 0, 0} for scanned, found and removed.
            f = UiScanFinishFragment.newInstance(sub, counts != null ? counts : new int[3]);
        } else {
            f = new UiScanningFragment();
        }
        // commitAllowingStateLoss avoids an exception when the page switches after the state was
        // saved, at the cost of losing that switch on restore.
        getFragmentManager().beginTransaction().replace(R.id.vaccine_container, f).commitAllowingStateLoss();
    }

    public static int getResourceId(Context context, String type, String name) {
        // Returns 0 when no resource of that name and type exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int resolveStringId(Context context, String type, String name) {
        // Same lookup as getResourceId; type is passed through unchanged.
        return getResourceId(context, type, name);
    }

    @Override
    public void onBackPressed() {
        dialog = new AlertDialog.Builder(this).setMessage(R.string.vaccine_stop_scan)
                .setPositiveButton(R.string.vaccine_ok, (d, w) -> {
                    // OK ends the screen with 1230 whatever the scan state; Cancel only closes the
                    // dialog.
                    setResult(1230);
                    finish();
                })
                .setNegativeButton(R.string.vaccine_cancel, null).show();
    }

    @Override
    protected void onDestroy() {
        unbindService(connection);
        super.onDestroy();
    }
}
