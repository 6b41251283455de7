/*
 * Shows one dialog that the back button cannot dismiss, chosen by launch extras: either a prompt
 * to start a background scan, or an error dialog whose title and buttons depend on an error code.
 * Each button listener is built with this activity, which exposes package-private methods to exit
 * the app or open ResultLogActivity. When ResultLogActivity returns under REQUEST_CODE_RESULT, its
 * result code becomes this activity's result and is broadcast before the activity finishes. Every
 * intent key and resource name is produced by decoder calls, and resources are resolved by name at
 * runtime.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import java.lang.reflect.Method;

import com.WellaVik.mVaccine.b2b2c.util.ResultBroadcaster;
import com.WellaVik.mVaccine.b2b2c.util.StringDecoder;
import com.WellaVik.mVaccine.b2b2c.util.TextDecoder;
import com.solrelia.smartmedic.VLog;

// Shows the background scan prompt or a scan error dialog
public final class BackgroundScan extends Activity {

    /**
     * Not used for display here; it is passed unchanged to ResultLogActivity in launchResultLog.
     */
    private String  scanTarget;

    /**
     * Read once in onCreate and forwarded to ResultLogActivity; each defaults to false when its
     * extra is absent.
     */
    private boolean hasThreat = false, forceQuit = false, needsRestart = false;
    /**
     * Defaults to true when the extra is missing, unlike the other flags.
     */
    private boolean broadcastResult;

	/* CHECKSTYLE:OFF */
	AlertDialog		dialog;
	/**
	 * Stays 0 unless the error path runs.
	 */
	private int		errorCode;
	/* CHECKSTYLE:ON */

    public static final int REQUEST_CODE_RESULT = 777;
    private static final String TAG = BackgroundScan.class.getSimpleName();
    private static final int NOTIFICATION_ID = 12345;
    private static final int FOREGROUND_ID = 123456;

    private NotificationManager notificationManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before any content is attached, so this precedes
        // building the dialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // removing orignal
        // title
        overridePendingTransition(0, 0);

        // Read the launch options from the intent
        Intent i = getIntent();
        scanTarget = i.getStringExtra(TextDecoder.decode(""));

        hasThreat = i.getBooleanExtra(StringDecoder.decode(""), false);
        forceQuit = i.getBooleanExtra(TextDecoder.decode(""), false);
        needsRestart = i.getBooleanExtra(StringDecoder.decode(""), false);

        broadcastResult = i.getBooleanExtra(TextDecoder.decode(""), true);

        // Selects between the error dialog and the scan prompt below.
        boolean showScanError = i.getBooleanExtra(StringDecoder.decode(""), false);

        VLog.debug(TAG, TextDecoder.decode("")+ showScanError);

        if (showScanError) {

            String errorMessage = i.getStringExtra(StringDecoder.decode(""));
            errorCode = i.getIntExtra(TextDecoder.decode(""), 0);

            // Code 1250 uses one title resource and every other code uses a different one.
            String title = errorCode == 1250 ? getString(
                    getResourceId(StringDecoder.decode(""), TextDecoder.decode("")))
                    : getString(getResourceId(StringDecoder.decode(""), TextDecoder.decode("")));

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(errorMessage);
            // With cancel disabled, the dialog closes only through its buttons or in onDestroy.
            builder.setCancelable(false);

            // Codes 1200, 1210, 1220, 1240 and 1250 each get their own listener, and only 1210
            // also gets a negative button; any other code, including the default 0, produces a
            // dialog with no button at all.
            if (errorCode == 1200) {

                builder.setPositiveButton(
                        getString(getResourceId(StringDecoder.decode(""), TextDecoder.decode(""))),
                        new ScanExitListener(this));
            } else if (errorCode == 1210) {

                builder.setPositiveButton(
                        getString(getResourceId(StringDecoder.decode(""), TextDecoder.decode(""))),
                        new ScanRetryListener(this))

                        .setNegativeButton(getString(getResourceId(StringDecoder.decode(""),
                                        TextDecoder.decode(""))), new ExitDialogListener(this));
            } else if (errorCode == 1220) {
                builder.setPositiveButton(
                        getString(getResourceId(StringDecoder.decode(""), TextDecoder.decode(""))),
                        new CancelDialogListener(this));
            } else if (errorCode == 1240) {
                builder.setPositiveButton(
                        getString(getResourceId(StringDecoder.decode(""), TextDecoder.decode(""))),
                        new ScanCloseListener(this));
            } else if (errorCode == 1250) {
                builder.setPositiveButton(
                        getString(getResourceId(StringDecoder.decode(""), TextDecoder.decode(""))),
                        new ScanDoneListener(this));
            }

            dialog = builder.create();

        } else {
            // Scan prompt path: the positive button gets BgScanStartListener and the negative one
            // gets ScanDismissListener.
            dialog = new AlertDialog.Builder(this)
                    .setTitle(
                            getString(getResourceId(StringDecoder.decode(""), TextDecoder.decode(""))))
                    .setMessage(getString(
                            getResourceId(StringDecoder.decode(""), TextDecoder.decode(""))))
                    .setCancelable(false)
                    .setPositiveButton(
                            getString(getResourceId(StringDecoder.decode(""), TextDecoder.decode(""))),
                            new BgScanStartListener(this))
                    .setNegativeButton(getString(getResourceId(StringDecoder.decode(""),
                                    TextDecoder.decode(""))), new ScanDismissListener(this))
                    .create();
        }

        if( null != dialog ){
            dialog.show();
        }

    }

    /**
     * On API 16 and above it sets a cancelled result and finishes every activity below this one
     * that shares its affinity. Below 16 it invokes a static method found by reflection, passing
     * this activity; if the lookup or call throws, the task moves to the back, this activity
     * finishes and the process is killed, with no result set.
     */
    final		void		exitApp() {
        if (Build.VERSION.SDK_INT >= 16) {
            setResult(RESULT_CANCELED);
            finishAffinity();
        } else {
            try {
                Class<?> cls = Class.forName(StringDecoder.decode(""));
                Method m = cls.getMethod(TextDecoder.decode(""), Activity.class);
                m.invoke(cls, this);
            } catch (Exception e) {
                e.printStackTrace();

                moveTaskToBack(true);
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    /**
     * Sends the stored flags plus a fixed false flag; the reply arrives in onActivityResult under
     * REQUEST_CODE_RESULT.
     */
    final	void	launchResultLog() {
        Intent intent = new Intent(this, ResultLogActivity.class);

        intent.putExtra(StringDecoder.decode(""), scanTarget);
        intent.putExtra(TextDecoder.decode(""), false);
        intent.putExtra(StringDecoder.decode(""), hasThreat);
        intent.putExtra(TextDecoder.decode(""), needsRestart);
        intent.putExtra(StringDecoder.decode(""), forceQuit);

        intent.putExtra(TextDecoder.decode(""), broadcastResult);

        startActivityForResult(intent, REQUEST_CODE_RESULT);
    }

    /**
     * Returns 0 when no such resource exists in this package, and getString(0) then throws
     * Resources.NotFoundException.
     */
    public int getResourceId(String resourceType, String resourceName) {
        return getResources().getIdentifier(resourceName, resourceType, getPackageName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a showing dialog from leaking its window after the activity is
        // gone.
        if(null != dialog){
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of ResultLogActivity
        if (requestCode == REQUEST_CODE_RESULT) {

            // The result must be set before finish() so the caller receives it; other request
            // codes are ignored and leave the activity open.
            setResultAndBroadcasting(resultCode);
            finish();
        }
    }

    // Sets the resultCode as this activity's result and broadcasts it
    void setResultAndBroadcasting(int resultCode) {

        setResult(resultCode);
        ResultBroadcaster.broadcast(this, resultCode);
    }

    @Override
    protected void onPause() {
        // Repeats the zero-animation override from onCreate so leaving also plays no transition.
        super.onPause();

        // Remove animation
        overridePendingTransition(0, 0);
    }
}
