/*
 * Runs one full scan as an AsyncTask bound to a UiScanningFragment and its UiScanActivity.
 * onPreExecute opens the database, builds the UI message runnables and installs the action button
 * listener. doInBackground then clears stored results, takes UiScanActivity.scanLock, runs the
 * update checks, the optional root check and the scanner itself, and finally releases the lock.
 * Findings arrive through ScanListener, which updates this task's counters and database, while UI
 * work from the background thread is posted with runOnUiThread. The scanState field gates the
 * scan: runScan waits while it is 0, proceeds at 1 and returns at 2.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.WellaVik.mVaccine.b2b2c.activity.UiScanActivity;
import com.WellaVik.mVaccine.b2b2c.util.CommonStrings;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.VaccineUtil;
import com.resource.string.decode.ResourceStrings;
import com.solrelia.smartmedic.NetworkNotAvailableException;
import com.solrelia.smartmedic.SmartMedicUpdater;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;
import com.solrelia.smartmedic.core.Util;

import java.util.ArrayList;
import java.util.Map;

final class ScanTask extends AsyncTask<Void, Integer, String> {

	final UiScanningFragment fragment;

	/**
	 * Application context taken in onPreExecute, so it is null until the task has been executed.
	 */
	Context context;
	TextView statusView;
	ImageView iconView;
	ImageView iconView2;
	/**
	 * Counters written by ScanListener: totalCount at scan start, processedCount per result,
	 * scannedCount per non-empty result and matchCount per marker hit.
	 */
	int totalCount;
	int processedCount;
	int scannedCount;
	int matchCount;
	String lastPackageName;
	/**
	 * Set by prepareScan when either update flag holds; checkScanStatus reads it and resetFlags
	 * clears it before the scan runs.
	 */
	boolean deleteRequired = false;
	boolean needsRemove = false;
	boolean needsMaintenance = false;
	boolean checkAppFlag = false;
	DBManager dbManager;
	AlertDialog alertDialog;
	AlertDialog confirmDialog;
	ProgressDialog progressDialog;
	/**
	 * Runnables built once in onPreExecute, each posting one message code to the UI through
	 * createMessageRunnable.
	 */
	Runnable waitTask, hideProgressTask, successTask, rootedTask, cancelTask;
	Runnable rootMessageTask;
	Runnable zeroScanTask;
	Runnable progressTask;
	Runnable rootAppTask;
	Runnable rootAppMessageTask;
	SmartMedicScannerImpl scanner;
	SmartMedicUpdater updater;
	ArrayList resultList;
	Map resultMap;
	/**
	 * The three scanState values compared against in runScan.
	 */
	final int ZERO = 0;
	final int ONE = 1;
	final int TWO = 2;

	/**
	 * Codes handed to MessageRunnable and SetFragmentTask; several runnables share MSG_ROOTING and
	 * differ only in the text they carry.
	 */
	final int MSG_ROOTING = 939498;
	final int REQ_SCAN_93 = 93;
	final int REQ_SCAN_95 = 95;

	final int CODE_961 = 961;
	final int CODE_962 = 962;
	final int CODE_963 = 963;
	final int CODE_800 = 800;
	final int CODE_801 = 801;
	final int CODE_802 = 802;
	final int CODE_803 = 803;
	final int CODE_804 = 804;
	final int CODE_8041 = 8041;
	final int CODE_8042 = 8042;
	final int CODE_9001 = 9001;
	final int CODE_9002 = 9002;
	boolean isRunning = false;
	Runnable networkErrorTask;
	String rootingAppName = "";

	Runnable rootWarningTask;
	boolean scanActive = false;
	/**
	 * ScanHandler installed as the updater's progress handler in checkScanStatus.
	 */
	Handler handler;

	int scanState; // 0 = waiting, 1 = proceed with the scan, 2 = stop

	/**
	 * Only stores the views and creates the handler; anything that needs the activity or its
	 * context waits for onPreExecute.
	 */
	public ScanTask(UiScanningFragment f, TextView statusView, ImageView iconView,
			ImageView iconView2) {
		this.fragment = f;
		handler = new ScanHandler(this);
		this.statusView = statusView;
		this.iconView = iconView;
		this.iconView2 = iconView2;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// The updater and the database are both opened against the application context rather than
		// the activity.
		context = fragment.getActivity().getApplicationContext();
		updater = new SmartMedicUpdaterImpl(context);
		dbManager = DBManager.open(context, CommonStrings.get(""), null, 2);
		statusView.setText(ResourceStrings.get(""));
		// Starts each run in the waiting state, so runScan never sees a value left over from an
		// earlier execution.
		scanState = ZERO;

		// Every message runnable is built up front, so the background thread only has to post
		// them.
		waitTask = createMessageRunnable(CODE_800, "");
		hideProgressTask = createMessageRunnable(CODE_801, "");
		progressTask = createMessageRunnable(CODE_802, "");
		successTask = createMessageRunnable(REQ_SCAN_95, "");
		rootedTask = createMessageRunnable(CODE_961, "");
		cancelTask = createMessageRunnable(CODE_804, "");
		rootMessageTask = createMessageRunnable(CODE_9001, "");
		zeroScanTask = createMessageRunnable(CODE_9002, "");

		// Both of these runnables use the MSG_ROOTING code, each carrying a message resolved from
		// a string resource.
		rootWarningTask = createMessageRunnable(MSG_ROOTING,
				context.getString(UiScanActivity.resolveStringId(context, CommonStrings.get(""),
						ResourceStrings.get(""))));
		networkErrorTask = createMessageRunnable(MSG_ROOTING,
				context.getString(UiScanActivity.resolveStringId(context, CommonStrings.get(""),
						ResourceStrings.get(""))));
		// Posted by runScan when Util.isReady fails, in which case no scan takes place.
		rootAppTask = createMessageRunnable(CODE_963,
				fragment.getString(UiScanActivity.resolveStringId(context, CommonStrings.get(""),
						ResourceStrings.get(""))));

		((UiScanActivity) fragment.getActivity()).actionButton.setOnClickListener(new ScanClickListener(this));
	}

	@Override
	protected String doInBackground(Void... params) {

		// Clears stored results from any earlier scan before anything else runs.
		dbManager.deleteVList();
		CommonUtil.isRunFromUiScanActivity = true;
		// prepareScan takes UiScanActivity.scanLock and unlockScan releases it, so every step
		// between them runs with the lock held.
		prepareScan();

		try {
			// Any exception from the update checks is only logged, and the scan still goes ahead.
			checkScanStatus();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The flags are cleared after checkScanStatus has used them, so they do not carry over
		// into the scan phase.
		resetFlags();
		runScan();
		unlockScan();
		// Always returns null; the outcome reaches the UI through posted runnables and the
		// database, not through the result value.
		return null;
	}


	/**
	 * Runs the update steps selected by prepareScan's flags, showing and hiding progress around
	 * them, then shows toasts for auto scan when the license key differs from a string table
	 * value.
	 */
	private void checkScanStatus() {
		VLog.d(fragment.TAG, CommonStrings.get(""));
		// In auto scan with a pending delete, progress is shown here and hidden again at the end
		// of this method.
		if (((UiScanActivity) fragment.getActivity()).autoScan && deleteRequired) {
			((UiScanActivity) fragment.getActivity()).runOnUiThread(progressTask);
		}

		updater.setProgressHandler(handler);

		// With rootingScan set, progress is shown around the download check, and the check's
		// return value is not used.
		if (((UiScanActivity) fragment.getActivity()).rootingScan) {
			((UiScanActivity) fragment.getActivity()).runOnUiThread(progressTask);
			updater.isUpdateDownloaded();
			((UiScanActivity) fragment.getActivity()).runOnUiThread(hideProgressTask);
		}

		// A missing network during verification or the availability check is only logged; the
		// progress runnable is hidden either way.
		if (needsRemove) {
			try {
				updater.verifyUpdate();
			} catch (NetworkNotAvailableException e) {
				e.printStackTrace();
			}
			((UiScanActivity) fragment.getActivity()).runOnUiThread(hideProgressTask);
		}

		if (needsMaintenance) {
			try {
				updater.isUpdateAvailable();
			} catch (NetworkNotAvailableException e) {
				e.printStackTrace();
			}
			((UiScanActivity) fragment.getActivity()).runOnUiThread(hideProgressTask);
		}

		if (((UiScanActivity) fragment.getActivity()).autoScan && deleteRequired) {
			((UiScanActivity) fragment.getActivity()).runOnUiThread(hideProgressTask);
		}
		try {
			// Toast 13 covers removable checks and toast 9 covers app checks, each shown only when
			// no delete was needed, auto scan is on and the license key does not equal the table
			// value.
			if (!deleteRequired
					&& ((UiScanActivity) fragment.getActivity()).autoScan
					&& ((UiScanActivity) fragment.getActivity()).checkRemovable
					&& (!(Util.getLicenseKey().equals(ResourceStrings.get(""))) ? true : false)) {
				Global.ToastMessage(context, 13);
			}

			if (!deleteRequired
					&& ((UiScanActivity) fragment.getActivity()).autoScan
					&& ((UiScanActivity) fragment.getActivity()).checkApps
					&& (!(Util.getLicenseKey().equals(CommonStrings.get("")))))
				Global.ToastMessage(context, 9);
		} catch (Exception e) {
			e.printStackTrace();
		}
		VLog.d(fragment.TAG, ResourceStrings.get(""));

	}

	/**
	 * Clears the three update flags; doInBackground calls it between checkScanStatus and runScan.
	 */
	private void resetFlags() {
		deleteRequired = false;
		needsRemove = false;
		needsMaintenance = false;
	}

	/**
	 * Takes the scan lock, sets where the updater gets updates from, and decides which update
	 * actions checkScanStatus should run.
	 */
	private void prepareScan() {

		deleteRequired = false;
		needsRemove = false;
		needsMaintenance = false;

		// Unlocked in unlockScan at the end of doInBackground.
		UiScanActivity.scanLock.lock();
		// An explicit update URL takes precedence; otherwise the server type is set from
		// updateDelay.
		if (((UiScanActivity) fragment.getActivity()).updateUrl != null) {
			updater.setUpdateUrl(((UiScanActivity) fragment.getActivity()).updateUrl);
		} else {
			updater.setServerType(((UiScanActivity) fragment.getActivity()).updateDelay);
		}

		if (((UiScanActivity) fragment.getActivity()).checkRemovable
				|| ((UiScanActivity) fragment.getActivity()).checkApps) {
			try {
				// Download readiness is read once here and reused for both flag decisions below.
				boolean ready = updater.isDownloadComplete();
				if (!updater.isUpdating())
					Global.ToastMessage(context, 14);
				try {
				// A failure while setting the update message is ignored, so it cannot stop the
				// flag decisions that follow.
				updater
			.setUpdateMessage(context
					.getString(UiScanActivity.resolveStringId(context,
							CommonStrings.get(""),
							ResourceStrings.get(""))));
				} catch (Exception e) {

				}
				// For example, ready with checkRemovable and no update needed sets needsRemove,
				// and ready with checkApps but no network sets needsMaintenance; either one marks
				// a delete and wipes the stored list.
				if (ready
						&& (((UiScanActivity) fragment.getActivity()).checkRemovable && !updater
								.isUpdateNeeded())) {
					needsRemove = true;
				}
				if (ready
						&& ((UiScanActivity) fragment.getActivity()).checkApps
						&& !updater.isNetworkReady()) {
					needsMaintenance = true;
				}

				if (needsRemove || needsMaintenance) {
					deleteRequired = true;
					dbManager.deleteVList();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// With waitOnStart set, the wait runnable is shown for about one second and then hidden.
		if (((UiScanActivity) fragment.getActivity()).waitOnStart) {
			((UiScanActivity) fragment.getActivity()).runOnUiThread(waitTask);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			((UiScanActivity) fragment.getActivity()).runOnUiThread(hideProgressTask);
		}

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// values[0] is the percentage published by ScanListener, displayed followed by a suffix
		// string.
		statusView.setText(values[0] + ResourceStrings.get(""));
	}

	// Lets the scan listener report progress through the protected AsyncTask method
	void publishScanProgress(int progress) {
		publishProgress(progress);
	}

	/**
	 * Creates the scanner with a ScanListener, runs the optional root check, waits on scanState,
	 * then starts or resumes the scanner and blocks until it stops running.
	 */
	private void runScan() {

		// The scanner is assigned before any early return, so ScanStopThread and onScanEnd find it
		// set.
		scanner = new SmartMedicScannerImpl(context);
		scanner.setListener(new ScanListener(this));

		scanner.setMode(((UiScanActivity) fragment.getActivity()).scanOption);
		VLog.d(fragment.TAG, CommonStrings.get(""));


		// If Util.isReady fails, the root-app runnable is posted and runScan returns without
		// scanning.
		boolean castResult = Util.isReady(context, true);

		if (!castResult) {
			((UiScanActivity) fragment.getActivity()).runOnUiThread(rootAppTask);
			return;
		}

		scanState = ZERO;
		// The root check runs only when checkRoot is on and at least one of rootPackages,
		// rootCheck or scanAll is set; otherwise the scan proceeds directly.
		if (((UiScanActivity) fragment.getActivity()).checkRoot
				&& (((UiScanActivity) fragment.getActivity()).rootPackages
						|| ((UiScanActivity) fragment.getActivity()).rootCheck || ((UiScanActivity) fragment.getActivity()).scanAll)) {
			if (((UiScanActivity) fragment.getActivity()).showWarning)
				Global.ToastMessage(context, 15);

			// Two-slot array filled by the scanner; slot 0 is read below as a package name.
			String[] packageName = new String[2];

			// Static fields on SmartMedicJni receive the activity's flags and exit delay before
			// the scan call.
			SmartMedicJni.checkSUFile = ((UiScanActivity) fragment.getActivity()).flagsValue;
			SmartMedicJni.rooting_DelayExit = ((UiScanActivity) fragment.getActivity()).delayExitSeconds;

			if (((UiScanActivity) fragment.getActivity()).delayExitSeconds > 0)
				((UiScanActivity) fragment.getActivity()).runOnUiThread(rootMessageTask);

			// The result is a numeric string parsed again at each test below; Integer.parseInt
			// throws NumberFormatException on anything non-numeric.
			String result = scanner
					.scan(((UiScanActivity) fragment.getActivity()).scanPackageTarget, packageName);

			// A result below 1 is replaced when deleteMode is on, bit 2 of flagsValue is set (for
			// example 6 & 2 = 2) and the target is rooted.
			if (((Integer.parseInt(result) < 1) && ((UiScanActivity) fragment.getActivity()).deleteMode
					&& ((((UiScanActivity) fragment.getActivity()).flagsValue & 2) == 2) && VaccineUtil
						.isRooted(((UiScanActivity) fragment.getActivity()).rootingTarget)))
				result = ResourceStrings.get("");

			// A zero result with a positive exit delay also posts the code 9002 runnable.
			if (Integer.parseInt(result) == 0
					&& ((UiScanActivity) fragment.getActivity()).delayExitSeconds > 0)
				((UiScanActivity) fragment.getActivity()).runOnUiThread(zeroScanTask);

			if (!Global.checkRootProcess
					&& (CommonStrings.get("").equals(result)))
				result = ResourceStrings.get("");

			// When the result equals the table value, slot 0 names the app; if the name lookup
			// returns null, the result is replaced by another table value.
			if ((CommonStrings.get("")).equals(result)) {
				rootingAppName = packageName[0];
				if (Global.debug)
					Log.d(fragment.TAG, ResourceStrings.get("") + packageName[0]);

				String appname = rootingAppName;
				if (appname != null && appname.length() > 0) {
					rootingAppName = CommonUtil.findRootingAppName(context, appname);
					if (rootingAppName == null)
						result = CommonStrings.get("");
				} else {
					rootingAppName = "";
				}
			}

			// Results 3 and 4 post their runnables and return; any other positive result returns
			// after networkErrorTask when rootPackages is set, or posts rootedTask or successTask
			// and falls into the wait loop with scanState still 0.
			if (Integer.parseInt(result) > 0) {
				if (Integer.parseInt(result) == 3) {
					((UiScanActivity) fragment.getActivity()).runOnUiThread(rootWarningTask);
					return;
				} else if (Integer.parseInt(result) == 4) {
					String rootAppName = rootingAppName;

					String message;
					// With showRootedMessage set, the app name and a separator are prepended to
					// the resolved text.
					if (((UiScanActivity) fragment.getActivity()).showRootedMessage)
						message = rootAppName
								+ ResourceStrings.get("")
								+ context.getString(UiScanActivity.resolveStringId(
										context, CommonStrings.get(""), ResourceStrings.get("")));
					else
						message = context.getString(UiScanActivity.resolveStringId(context,
								CommonStrings.get(""), ResourceStrings.get("")));

					rootAppMessageTask = createMessageRunnable(MSG_ROOTING, message);
					((UiScanActivity) fragment.getActivity()).runOnUiThread(rootAppMessageTask);
					return;
				} else if (((UiScanActivity) fragment.getActivity()).rootPackages) {
					((UiScanActivity) fragment.getActivity()).runOnUiThread(networkErrorTask);
					return;
				} else if (((UiScanActivity) fragment.getActivity()).rootCheck) {
					((UiScanActivity) fragment.getActivity()).runOnUiThread(rootedTask);
				} else if (((UiScanActivity) fragment.getActivity()).scanAll) {
					((UiScanActivity) fragment.getActivity()).runOnUiThread(successTask);
				}
			} else {
				// A result of zero or less lets the scan proceed.
				scanState = ONE;
			}
		} else {
			scanState = ONE;
		}

		// Polls once a second until scanState leaves 0; a value of 2 ends runScan without
		// scanning.
		while (scanState == ZERO) {
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				// Nothing
			}
		}
		VLog.d(fragment.TAG, CommonStrings.get(""));
		if (scanState == TWO) {
			return;
		}

		// The scanner runs only in scanMode: a normal run starts it fresh, while rootingScan
		// resumes it using the activity's timeout.
		if (((UiScanActivity) fragment.getActivity()).scanMode)
		{
			VLog.d(fragment.TAG,
					ResourceStrings.get("") + isCancelled());
			if (isCancelled()) {
				return;
			}
			if (!((UiScanActivity) fragment.getActivity()).rootingScan)
				scanner.start();
			else {
				scanner.setTimeout(((UiScanActivity) fragment.getActivity()).scanTimeout);
				scanner.resume();
			}
		}

		// Blocks the background thread in 500 ms steps until the scanner stops, so unlockScan in
		// doInBackground runs only afterwards.
		while (scanner.isRunning()) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a non-cancellable AlertDialog with a resolved title; each button is added only when
	 * its listener is non-null, and the dialog is returned without being shown.
	 */
	final AlertDialog createDialog(Activity activity, String titleKey, String message,
			DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(context.getString(UiScanActivity.resolveStringId(context,
				CommonStrings.get(""), titleKey))).setMessage(
				message).setCancelable(false);

		if (positiveListener != null) {
			builder.setPositiveButton(
					fragment.getString(UiScanActivity.resolveStringId(context,
							ResourceStrings.get(""),
							CommonStrings.get(""))), positiveListener);
		}
		if (negativeListener != null) {
			builder.setNegativeButton(
					fragment.getString(UiScanActivity.resolveStringId(context,
							ResourceStrings.get(""),
							CommonStrings.get(""))), negativeListener);
		}

		AlertDialog dialog = builder.create();
		return dialog;
	}

	/**
	 * Wraps this task, the code and its data in a SetFragmentTask for posting with runOnUiThread.
	 */
	final Runnable createSetFragmentTask(int code, int arg, int[] values) {
		SetFragmentTask task = new SetFragmentTask(this, code, arg, values);
		return task;
	}

	/**
	 * Wraps this task with a code and message text in a MessageRunnable for posting with
	 * runOnUiThread.
	 */
	final Runnable createMessageRunnable(int code, String message) {
		MessageRunnable runnable = new MessageRunnable(this, code, message);
		return runnable;
	}

	/**
	 * Releases the lock taken in prepareScan and clears the flag set at the start of
	 * doInBackground.
	 */
	private void unlockScan() {
		UiScanActivity.scanLock.unlock();
		CommonUtil.isRunFromUiScanActivity = false;
	}

	/**
	 * Creates a dialog button listener tagged with a code, for passing to createDialog.
	 */
	final DialogInterface.OnClickListener createCodeListener(int code) {
		CodeClickListener listener = new CodeClickListener(this, code);

		return listener;
	}
}
