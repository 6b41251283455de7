/*
 * Shows one non-cancelable alert chosen by the int result extra of the starting intent, with a
 * message from a string extra or a string resource, and each button handled by a listener that
 * receives this activity. Strings are found by name at run time through getResourceId.
 * SetResultAndBroadcasting sets the activity result and sends the same code as a broadcast to this
 * app's receivers, and closeNotifiationBar clears the app's two notification ids. A result log
 * opened with REQUEST_CODE finishes this screen when it returns.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;

import com.WellaVik.mVaccine.b2b2c.util.DeviceIdStore;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.LabeledEntry;
import com.WellaVik.mVaccine.b2b2c.util.NotificationFactory;
import com.solrelia.smartmedic.VLog;

import java.util.List;

public final class BgRtCheck extends Activity {

	/**
	 * onActivityResult finishes this screen only when a result comes back with this code.
	 */
	public static final int REQUEST_CODE = 777;
	/**
	 * Both notification ids are always cancelled together by closeNotifiationBar.
	 */
	private static final int NOTIFICATION_ID = 12345;
	private static final int ALT_NOTIFICATION_ID = 123456;
	private static String TAG = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		final Intent intent = getIntent();
		// Looked up once and kept in title for the dialogs of results 0, 1, 2 and 93. A name that
		// matches no resource gives id 0, and getString then throws Resources.NotFoundException.
		title = getString(getResourceId(LabeledEntry.decode((Object)""), DeviceIdStore.decode("")));
		// A missing result extra reads as 0 and shows the first dialog. Values other than 0, 1, 2,
		// 93 and 94 show no dialog, and the screen stays open.
		int rtResult = intent.getIntExtra(LabeledEntry.decode((Object)""), 0);

		String infectedMsg = intent.getStringExtra(DeviceIdStore.decode(""));

		String asynchInfectedItem = intent.getStringExtra(LabeledEntry.decode((Object)""));

		String sdCardInfectedItem = intent.getStringExtra(DeviceIdStore.decode(""));

		// Every branch calls setCancelable(false), so back cannot close the dialog and only a
		// button listener decides what happens next.
		if (rtResult == 0) {
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			AlertDialog dialog2 = builder2
					.setTitle(title)
					.setMessage(infectedMsg)
					.setCancelable(false)
					.setPositiveButton(
							getString(getResourceId(LabeledEntry.decode((Object)""), DeviceIdStore.decode(""))),
							new RtCheckCloseListener(this)).create();

			// Showing a dialog on an activity that is already finishing can fail because its
			// window is gone, so the dialog is shown only while the screen is alive.
			if (!isFinishing() && dialog2 != null) {
				dialog2.show();
			}

		} else if (rtResult == 1) {
			// Result 1 gives two choices. The positive button goes to the infected-close listener
			// and the negative one to the general dialog listener.
			AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
			AlertDialog dialog3 = builder3
					.setTitle(title)
					.setMessage(asynchInfectedItem)
					.setCancelable(false)
					.setPositiveButton(
							getString(getResourceId(LabeledEntry.decode((Object)""), DeviceIdStore.decode(""))),
							new BgRtCheckInfectedCloseListener(this))
					.setNegativeButton(
							getString(getResourceId(LabeledEntry.decode((Object)""), DeviceIdStore.decode(""))),
							new BgRtCheckDialogListener(this)).create();
			if (!isFinishing() && dialog3 != null) {
				dialog3.show();
			}

		} else if (rtResult == 2) {

			AlertDialog.Builder builder4 = new AlertDialog.Builder(this);
			AlertDialog dialog4 = builder4
					.setTitle(title)
					.setMessage(sdCardInfectedItem)
					.setCancelable(false)
					.setPositiveButton(
							getString(getResourceId(LabeledEntry.decode((Object)""), DeviceIdStore.decode(""))),
							new RtCheckResultListener(this)).create();

			if (!isFinishing() && dialog4 != null) {
				dialog4.show();
			}

		} else if (rtResult == 94) {
			// Result 94 takes both its title and its message from resources instead of using title
			// and an intent extra.
			String msg = getString(getResourceId(LabeledEntry.decode((Object)""), DeviceIdStore.decode("")));
			AlertDialog dialog5 = new AlertDialog.Builder(this)
					.setTitle(getString(getResourceId(LabeledEntry.decode((Object)""), DeviceIdStore.decode(""))))
					.setMessage(msg)
					.setCancelable(false)
					.setPositiveButton(
							getString(getResourceId(LabeledEntry.decode((Object)""), DeviceIdStore.decode(""))),
							new BgRtCheckDialogListener(this)).create();

			if (!isFinishing() && dialog5 != null) {
				dialog5.show();
			}
		} else if (rtResult == 93) {
			// For 93 the message starts with the item name from the intent. A missing name is
			// written as the text null, because StringBuilder.insert turns a null String into that
			// word.
			String regiItemName = intent
					.getStringExtra(LabeledEntry.decode((Object)""));
			AlertDialog dialog6 = new AlertDialog.Builder(this)
					.setTitle(title)
					.setMessage(
							new StringBuilder().insert(0, regiItemName)
									.append(DeviceIdStore.decode(""))
									.append(getString(getResourceId(LabeledEntry.decode((Object)""), DeviceIdStore.decode("")))).toString())
					.setCancelable(false)
					.setPositiveButton(
							getString(getResourceId(LabeledEntry.decode((Object)""), DeviceIdStore.decode(""))),
							new KillProcessDialogListener(this)).create();

			if (!isFinishing() && dialog6 != null) {
				dialog6.show();
			}
		}
	}

	/**
	 * 결과값을 브로드캐스팅으로 전달
	 */
	void SetResultAndBroadcasting(int result) {
		// When Global.useBroadcast is false the method does nothing at all, not even setResult.
		if (Global.useBroadcast) {
			setResult(result);
			String commandActivityAction = DeviceIdStore.decode("");
			Intent intent = new Intent();
			intent.setAction(commandActivityAction);
			intent.putExtra(LabeledEntry.decode((Object)""), result);
			// Receivers for the action are looked up first, so the broadcast can be sent
			// explicitly to each matching component.
			PackageManager pm = getPackageManager();
			List<ResolveInfo> pacakgeNamesForIntent = pm
					.queryBroadcastReceivers(intent, 0);
			boolean mFlag = false;

			for (ResolveInfo info : pacakgeNamesForIntent) {
				// Only receivers whose package equals this app's package, ignoring case, are used.
				// Receivers in other packages get nothing.
				if (this.getPackageName().equalsIgnoreCase(info.activityInfo.applicationInfo.packageName)) {
					mFlag = true;
					VLog.log(TAG, DeviceIdStore.decode("")
							+ this.getPackageName() + LabeledEntry.decode((Object)"")
							+ commandActivityAction);
					VLog.log(TAG, DeviceIdStore.decode("")
							+ info.activityInfo.applicationInfo.packageName
							+ LabeledEntry.decode((Object)"")
							+ info.activityInfo.name);
					// Each match gets its own copy of the intent with the component set, so the
					// shared template is not changed.
					Intent broadcastIntent = new Intent(intent);
					ComponentName cn = new ComponentName(
							info.activityInfo.applicationInfo.packageName,
							info.activityInfo.name);
					broadcastIntent.setComponent(cn);
					this.sendBroadcast(broadcastIntent);
				}
			}

			// If no receiver matched, a single implicit broadcast is sent instead. Its action is
			// this package name plus a suffix, and it carries the same result extra.
			if (mFlag == false) {
				String commandActivityAction2 = new StringBuilder()
						.insert(0, this.getPackageName())
						.append(DeviceIdStore.decode("")).toString();
				Intent broadcastIntent2 = new Intent();
				broadcastIntent2.setAction(commandActivityAction2);
				broadcastIntent2.putExtra(LabeledEntry.decode((Object)""),
						result);
				VLog.log(TAG, DeviceIdStore.decode("") + commandActivityAction2);
				this.sendBroadcast(broadcastIntent2);

			}
		}

	}

	/**
	 * getIdentifier takes the entry name first and the type second. Here defType supplies the
	 * entry name and name supplies the resource type. The result is 0 when no such resource exists
	 * in this package.
	 */
	public int getResourceId(String name, String defType) {
		Resources r1 = getResources();
		return r1.getIdentifier(defType, name, getPackageName());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result log started for REQUEST_CODE closes this screen. Other request codes
		// leave it open.
		if (requestCode == REQUEST_CODE) {
			finish();
		}
	}

	/**
	 * Uses REQUEST_CODE, so when the log returns, onActivityResult finishes this screen.
	 */
	private void openResultLog() {
		Intent intent = new Intent(this, ResultLogActivity.class);
		startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * Called before the process is killed so that neither notification is left behind.
	 */
	void closeNotifiationBar() {
		NotificationFactory.cancel(getApplicationContext(), NOTIFICATION_ID);
		NotificationFactory.cancel(getApplicationContext(),
				ALT_NOTIFICATION_ID);
	}

	/**
	 * Filled in onCreate and reused as the title of most dialogs.
	 */
	public String title = "";

}
