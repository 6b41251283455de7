/*
 * Shows the entries that DBManager stores, one Map per entry, in a ListView, and lets the user
 * remove them. onCreate reads about twenty flags from the launching Intent, loads the full or
 * limited list, drops entries whose package info can't be read, and binds a ResultLogAdapter;
 * onResume reloads and rebinds the list. cureApp starts one activity for each marked entry, using
 * the entry's list index as the request code. onActivityResult then deletes entries whose package
 * no longer resolves, from both the database and the list. Outcomes leave through reportResult,
 * and two notification ids keep the scan-start and result notifications apart.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.NotificationFactory;
import com.WellaVik.mVaccine.b2b2c.util.ResultSender;
import com.WellaVik.mVaccine.b2b2c.util.StringDecoder;
import com.WellaVik.mVaccine.b2b2c.util.TextDecoder;
import com.solrelia.smartmedic.VLog;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

public final class ResultLogActivity extends Activity {
	static String LOG_TAG = "";
	public static final String DEFAULT_ACTION = "";
	public static final int DEFAULT_RESULT_CODE = 777;
	
	boolean verboseLog;
	private boolean showScanPrompt;
	private boolean showStatus;
	boolean showNotification;
	private boolean showDialog;
	private boolean showVirusList;
	private boolean allowCure;
	private boolean quietMode;
	private boolean autoScan;
	private boolean autoStartScan;
	boolean finishOnBack;
	private boolean autoFinish = false;
	private boolean hideResults;
	private boolean forceCure;
	private boolean keepOpen = false;
	boolean finishedAll;
	private boolean enableSound = false;
	private boolean highPriority = false;
	private boolean notifyOnDone = false;
	String sourceTag;
	/**
	 * Raw list of Map entries; it is replaced by a fresh query on every reload, so references to
	 * an older list go stale.
	 */
	ArrayList logList;
	/**
	 * List indexes stored as Strings, in descending order because cureApp walks the list
	 * backwards; onActivityResult parses them back.
	 */
	ArrayList cureIndexes;
	AlertDialog dialog;
	String resultTarget = "";

	private ListView listView;
	/**
	 * Lists longer than this are shown without icons, and onResume switches to the limited queries
	 * once the list reaches this size.
	 */
	private final int listLimit = 100;
	
	private Button rescanButton;
	private Button exitButton;
	
	/**
	 * -1 means no entry is marked. Otherwise it holds the lowest marked index, because cureApp
	 * scans downward and keeps overwriting it.
	 */
	int pendingCureIndex = -1;
	
	private NotificationManager notificationManager;
	/**
	 * Separate ids let the scan-start and result notifications replace or cancel each other
	 * independently.
	 */
	private static final int SCAN_NOTIFICATION_ID = 12345;
	private static final int RESULT_NOTIFICATION_ID = 123456;
	
	/**
	 * Static, so it is shared by every instance of this activity and created only once, by the
	 * first onCreate.
	 */
	private static DBManager dbManager;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Layouts, views and strings are looked up by name through getResourceId, not through
		// generated R constants.
		setContentView(getResourceId(StringDecoder.decode(""), TextDecoder.decode("")));

		overridePendingTransition(0, 0);

		// Created lazily with database version 2 and reused by later instances.
		if (dbManager == null)
			dbManager = DBManager.getInstance(getApplicationContext(), StringDecoder.decode(""), null, 2);

		Intent intent = getIntent();

		// A missing boolean extra falls back to the default given here, and a missing string extra
		// yields null; resultTarget is normalized below for that reason.
		sourceTag = intent.getStringExtra(TextDecoder.decode(""));
		showScanPrompt = intent.getBooleanExtra(StringDecoder.decode(""), true);
		showStatus = intent.getBooleanExtra(TextDecoder.decode(""), true);
		showNotification = intent.getBooleanExtra(StringDecoder.decode(""), true);
		showDialog = intent.getBooleanExtra(TextDecoder.decode(""), true);
		showVirusList = intent.getBooleanExtra(StringDecoder.decode(""), true);
		allowCure = intent.getBooleanExtra(TextDecoder.decode(""), false);
		autoStartScan = intent.getBooleanExtra(StringDecoder.decode(""), false);
		quietMode = intent.getBooleanExtra(TextDecoder.decode(""), false);
		autoScan = intent.getBooleanExtra(StringDecoder.decode(""), true);
		forceCure = intent.getBooleanExtra(TextDecoder.decode(""), false);
		hideResults = intent.getBooleanExtra(StringDecoder.decode(""), false);
		enableSound = intent.getBooleanExtra(TextDecoder.decode(""), false);
		keepOpen = intent.getBooleanExtra(StringDecoder.decode(""), false);
		autoFinish = intent.getBooleanExtra(TextDecoder.decode(""), false);
		finishedAll = intent.getBooleanExtra(StringDecoder.decode(""), false);
		
		finishOnBack = intent.getBooleanExtra(TextDecoder.decode(""), true);
		highPriority = intent.getBooleanExtra(StringDecoder.decode(""), false);
		notifyOnDone = intent.getBooleanExtra(TextDecoder.decode(""), false);
		verboseLog = intent.getBooleanExtra(StringDecoder.decode(""), false);
		resultTarget = intent.getStringExtra(TextDecoder.decode(""));

		PackageManager pm = getApplicationContext().getPackageManager();

		// showVirusList chooses which stored list is loaded, and renewalVList is given the
		// PackageManager to refresh it.
		if (showVirusList) {
			logList = dbManager.renewalVList(pm, dbManager.getVList());
		} else {
			logList = dbManager.renewalVList(pm, dbManager.getMalwareList());
		}

		// Normalized to "" so the later equalsIgnoreCase calls on resultTarget can't throw.
		if (resultTarget == null) 
            resultTarget = "";

		if (Global.debug)
			Log.d(LOG_TAG, StringDecoder.decode("") + logList.size());

		// With an empty list, the result notification is cancelled and result 1000 is reported,
		// but the empty screen is still built below.
		if (logList.size() < 1) {
			cancelAndMaybeScan();

			reportResult(1000);
		} else {
			if (resultTarget.equalsIgnoreCase(TextDecoder.decode("")) && verboseLog)
				runResultLogNotification();
		}

		listView = (ListView) findViewById(android.R.id.list);
		
		int size = logList.size();
 
        // size is taken before any reload, so the caution text shows the full count. Any failure,
        // including a missing view, is swallowed.
        if (size >= 10) {
            try {
                TextView tv_caution = (TextView) findViewById(this.getResourceId(StringDecoder.decode(""), TextDecoder.decode("")));
                tv_caution.setText(size + StringDecoder.decode(""));
                tv_caution.setVisibility(View.VISIBLE);
                
            } catch (Exception ignored) { }
        }
        
        // A list of 100 or more entries is replaced by the WithLimit(100) queries. For example,
        // with 250 stored entries the caution shows 250 while the list holds only the limited
        // result.
        if(size >= 100) {
            logList = new ArrayList();
            
            if (showVirusList) {
                logList = dbManager.renewalVList(pm, dbManager.getVListWithLimit(100));
                
            } else {
                logList = dbManager.renewalVList(pm, dbManager.getMalwareListWithLimit(100));
            }
        }

		rescanButton = (Button) findViewById(this.getResourceId(TextDecoder.decode(""), StringDecoder.decode("")));

		rescanButton.setOnClickListener(new CureClickListener(this));

		exitButton = (Button) findViewById(this.getResourceId(TextDecoder.decode(""), StringDecoder.decode("")));

		exitButton.setOnClickListener(new ResultLogClickListener(this));
		
		if(logList != null) {
			// count-- after a removal makes the next pass revisit the same index. For example,
			// with A, B, C where B fails at count 1, B is removed, count drops to 0 and then rises
			// to 1, which is now C.
			for (int count = 0; count < logList.size(); count++) {
				boolean remove = false;
				
				// Icons are loaded only while the list holds at most listLimit entries.
				if(logList.size() > listLimit){
					if (!loadBaseInfo((Map) logList.get(count), false))
						remove = true;
				} else {
					if (!loadBaseInfo((Map) logList.get(count), true))
						remove = true;
				}

				if (remove)
					logList.remove(count--);
			}
			
			if (Global.debug)
				Log.d(LOG_TAG, TextDecoder.decode("") + logList.size());
			
			ResultLogAdapter adapter = new ResultLogAdapter(this, this, getResourceId(StringDecoder.decode(""), TextDecoder.decode("")), logList);
			
			// A failure to bind is printed and the screen stays without rows.
			try {
				listView.setAdapter(adapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// This text is built from the size captured before the limit reload, so it also reports
		// the full count.
		TextView tv_caution = (TextView) findViewById(this.getResourceId(StringDecoder.decode(""), TextDecoder.decode("")));

		if (tv_caution != null) {
			String str = StringDecoder.decode("");

			str += size;

			str += getString(getResourceId(TextDecoder.decode(""), StringDecoder.decode("")));

			tv_caution.setText(str);
		}
	}

	/**
	 * The first pass finds the lowest marked index, or shows a toast if none is marked. The second
	 * pass starts one activity for each marked entry, using the entry's index as the request code,
	 * from the highest index down.
	 */
	void cureApp() {
		if (Global.debug)
			Log.d(LOG_TAG, TextDecoder.decode(""));

		pendingCureIndex = -1;

		for (int i = (logList.size() - 1); i >= 0; i--) {
			Map map = (Map) logList.get(i);
			String name = (String) map.get(StringDecoder.decode(""));
			if (name.equals("")) pendingCureIndex = i;
		}


		try {
			if (pendingCureIndex == -1) {

				String message = getString(getResourceId(TextDecoder.decode(""), StringDecoder.decode("")));
				Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);

				toast.show();

			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}


		cureIndexes = new ArrayList();

		for (int i = (logList.size() - 1); i >= 0; i--) {
			Map map = (Map) logList.get(i);
			String name = (String) map.get(TextDecoder.decode(""));
			if (name.equals("")) {

				String packageName = (String) map.get(StringDecoder.decode(""));

				if (Global.debug)
					Log.d("", TextDecoder.decode("") + packageName);

				cureIndexes.add(String.valueOf(i));

				Intent intent = new Intent(StringDecoder.decode(""));
				intent.setData(Uri.parse(TextDecoder.decode("") + packageName));

				// Each entry gets its own request code, but onActivityResult acts only on the one
				// equal to pendingCureIndex.
				startActivityForResult(intent, i);
			}
		}
	}

	/**
	 * Posts the scan notification, whose PendingIntent opens BackgroundScanActivity with this
	 * activity's current flags, and cancels the result notification.
	 */
	public void runStartNotification() {
		String longText = getString(getResourceId(StringDecoder.decode(""), TextDecoder.decode("")));
		String subText = getString(getResourceId(StringDecoder.decode(""), TextDecoder.decode("")));
		String ticker = getString(getResourceId(StringDecoder.decode(""), TextDecoder.decode("")));

		Intent intent = new Intent(this, BackgroundScanActivity.class);
		
		intent.putExtra(StringDecoder.decode(""), this.sourceTag);
		intent.putExtra(TextDecoder.decode(""), false);

		intent.putExtra(StringDecoder.decode(""), this.showScanPrompt);
		intent.putExtra(TextDecoder.decode(""), this.showStatus);
		intent.putExtra(StringDecoder.decode(""), this.showNotification);
		intent.putExtra(TextDecoder.decode(""), this.showDialog);
		intent.putExtra(StringDecoder.decode(""), this.showVirusList);
		intent.putExtra(TextDecoder.decode(""), this.quietMode);
		intent.putExtra(StringDecoder.decode(""), this.allowCure);
		intent.putExtra(TextDecoder.decode(""), this.autoStartScan);
		intent.putExtra(StringDecoder.decode(""), this.autoScan);
		intent.putExtra(TextDecoder.decode(""), this.hideResults);
		intent.putExtra(StringDecoder.decode(""), this.forceCure);
		intent.putExtra(TextDecoder.decode(""), this.keepOpen);
		intent.putExtra(StringDecoder.decode(""), this.autoFinish);

		// SINGLE_TOP with CLEAR_TOP reuses an existing instance in the task instead of stacking a
		// new one. NEW_TASK allows the launch from a notification.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// a different icon resource is used from Lollipop on
		String legacyIconName = TextDecoder.decode("");
		String iconName = Build.VERSION.SDK_INT >= 21 ? StringDecoder.decode("") : legacyIconName;

		// Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls replace the extras of the
		// same PendingIntent. FLAG_IMMUTABLE satisfies the mutability flag that Android 12
		// requires.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification notification = NotificationFactory.create(getApplicationContext(), pendingIntent, subText, longText, ticker, getResourceId(TextDecoder.decode(""), iconName), highPriority, hideResults);

		notificationManager = (NotificationManager) getSystemService(StringDecoder.decode(""));

		notificationManager.notify(SCAN_NOTIFICATION_ID, notification);
		notificationManager.cancel(RESULT_NOTIFICATION_ID);
		
		// From API 33 on, posting needs the runtime notification permission; without it the call
		// is logged and 1300 is reported.
		if (Build.VERSION.SDK_INT >= 33) {
            if (!CommonUtil.checkNotiPermission(getApplicationContext()) ){
            	VLog.write(LOG_TAG, TextDecoder.decode(""));
            	reportResult(1300);
            }
        }

		// When notifyOnDone is set, both notifications are cancelled again straight after posting.
		if(notifyOnDone) {
			notificationManager = (NotificationManager) getSystemService(StringDecoder.decode(""));
		 
			if(notificationManager != null) {

				notificationManager.cancel(SCAN_NOTIFICATION_ID);
				notificationManager.cancel(RESULT_NOTIFICATION_ID);
			}  
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (Global.debug)
			Log.d(LOG_TAG, StringDecoder.decode(""));

		// Runs only for the result whose request code matches the lowest marked index. Every
		// recorded index is then checked in one pass.
		if (pendingCureIndex > -1 && pendingCureIndex == requestCode) {
			if (Global.debug)
				Log.d(LOG_TAG, TextDecoder.decode("") + pendingCureIndex);
			if (Global.debug)
				Log.d(LOG_TAG, StringDecoder.decode("") + requestCode);

			PackageManager pm = getPackageManager();

			// cureIndexes is descending, so removing a higher index first leaves the lower indexes
			// still to be processed pointing at the same entries.
			for (int i = 0; i < cureIndexes.size(); i++) { // remove from list

				int index = Integer.parseInt((String) cureIndexes.get(i));

				if (Global.debug)
					Log.d(LOG_TAG, TextDecoder.decode("") + index);

				Map map = (Map) logList.get(index);

				String packageName = (String) map.get(StringDecoder.decode(""));

				if (Global.debug)
					Log.d(LOG_TAG, TextDecoder.decode("") + packageName);

				try {
					PackageInfo info = pm.getPackageInfo(packageName, 0);

					// A null result is turned into an exception so that a missing package always
					// takes the removal path in the catch block.
					if (info == null)
						throw new Exception();
					
					if(Global.useBroadcast)
						sendBroadcastResult(StringDecoder.decode(""));

				} catch (Exception e) {

					// The entry is deleted from the database by its stored path, then removed from
					// the in-memory list.
					String path = (String) map.get(TextDecoder.decode(""));

					dbManager.deleteVList(path);
					logList.remove(index);

					if(!finishOnBack) {

						// The remaining maps are first stripped by loadBaseInfo_noti, then
						// reloaded with path, size, label and, for short lists, icon.
						for (int count = 0; count < logList.size(); count++) {
							loadBaseInfo_noti((Map) logList.get(count));
						}
						
						for (int count = 0; count < logList.size(); count++) {
							if(logList.size() > listLimit) {
								loadBaseInfo((Map) logList.get(count), false);
							}else{
								loadBaseInfo((Map) logList.get(count), true);
							}
						}
						
					}
					
					if(Global.useBroadcast)
						sendBroadcastResult(StringDecoder.decode(""));

					// Once the last entry is gone, 1010 is reported and the activity finishes.
					// Otherwise the result notification is posted again if verboseLog is set.
					if (logList.size() < 1) {
						reportResult(1010);

						finish();
						cancelAndMaybeScan();
					} else {
						if(!finishOnBack && verboseLog)
							runResultLogNotification();
					}

					ResultLogAdapter adapter = new ResultLogAdapter(this, this, getResourceId(TextDecoder.decode(""), StringDecoder.decode("")), logList);

					listView.setAdapter(adapter);
				}
			}
		}
	}
	
	/**
	 * Sends an implicit broadcast only when sourceTag equals the expected tag. A null sourceTag
	 * never matches, because equals is called on the fixed string.
	 */
	private void sendBroadcastResult(String result) {
		if(TextDecoder.decode("").equals(sourceTag) && Global.useBroadcast) {
			Intent broadcast = new Intent();
			broadcast.setAction(DEFAULT_ACTION);
			broadcast.putExtra(StringDecoder.decode(""), result);
			sendBroadcast(broadcast);
		}
	}

	@Override
	protected void onResume() {
		if (Global.debug)
			Log.d(LOG_TAG, StringDecoder.decode("") + logList);


		PackageManager pm = getApplicationContext().getPackageManager();
		
		
		// A list already at listLimit stays on the limited query. For example, after onCreate
		// capped it at 100, resuming reloads only 100.
		if(logList!= null && logList.size() >= listLimit) {
			if (showVirusList) {
				logList = dbManager.renewalVList(pm, dbManager.getVListWithLimit(100));
			} else {
				logList = dbManager.renewalVList(pm, dbManager.getMalwareListWithLimit(100));
			}
			
		} else {
			if (showVirusList) {
				logList = dbManager.renewalVList(pm, dbManager.getVList());
			} else {
				logList = dbManager.renewalVList(pm, dbManager.getMalwareList());
			}
		}
		
		if (Global.debug)
			Log.d(LOG_TAG, TextDecoder.decode("") + logList.size());
		
		// An empty list reports 1000 here as well, so a first launch with nothing stored reports
		// it from both onCreate and this first onResume.
		if (logList.size() < 1) {
			cancelAndMaybeScan();

			reportResult(1000);
		} 


		if(logList != null) {

			// Unlike onCreate, entries that fail to load here are kept in the list.
			for (int count = 0; count < logList.size(); count++) {
				if(logList.size() > listLimit) {
					loadBaseInfo((Map) logList.get(count), false);
				}else{
					loadBaseInfo((Map) logList.get(count), true);
				}
			}
			
			ResultLogAdapter adapter = new ResultLogAdapter(this, this, getResourceId(StringDecoder.decode(""), TextDecoder.decode("")), logList);

			listView.setAdapter(adapter);
		}
		super.onResume();
	}

	/**
	 * Fills the map in place with the APK path, the file size as a String, the label and, if
	 * asked, the icon. It returns false on any exception, such as a missing package, a null name
	 * or an unreadable file.
	 */
	boolean loadBaseInfo(Map map, boolean loadIcon) {
		boolean hasInfo = true;

		String packageName = (String) map.get(TextDecoder.decode(""));

		try {
			PackageInfo app = getPackageManager().getPackageInfo(packageName, 0);
			ApplicationInfo appinfo = app.applicationInfo;

			FileInputStream fis = new FileInputStream(appinfo.sourceDir);

			// The size comes from the file channel of the package's source APK.
			long fileSize = fis.getChannel().size();

			map.put(StringDecoder.decode(""), appinfo.sourceDir);
			map.put(TextDecoder.decode(""), String.valueOf(fileSize));
			map.put(StringDecoder.decode(""), appinfo.loadLabel(getPackageManager()).toString());

			if (loadIcon)
				map.put(TextDecoder.decode(""), appinfo.loadIcon(getPackageManager()));

			fis.close();
		} catch (Exception ex) {
			hasInfo = false;
		}

		return hasInfo;
	}

	/**
	 * Always cancels the result notification. The scan notification is posted only when
	 * finishOnBack is off, the tag/target pair doesn't match and verboseLog is set.
	 */
	private void cancelAndMaybeScan() {
		Context context = getApplicationContext();
		NotificationFactory.cancel(context, RESULT_NOTIFICATION_ID);

		// && binds tighter than ||, so finishOnBack alone is enough to return early.
		if (TextDecoder.decode("").equals(sourceTag)
				&& !resultTarget.equalsIgnoreCase(StringDecoder.decode(""))
				|| finishOnBack) {
			return;
		}

		if (verboseLog)
			runStartNotification();

	}
	
	/**
	 * Removes one key from the map in place and returns the same map instance.
	 */
	Map loadBaseInfo_noti(Map map) {
		String packageName = (String) map.get(StringDecoder.decode(""));

		try {
			map.remove(TextDecoder.decode(""));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return map;
	}
	

	@Override
	public void onBackPressed() {
		if(Global.useBroadcast){
			sendBroadcastResult(StringDecoder.decode(""));
		}

		if (dialog != null)
			dialog.dismiss();
		
		// With finishOnBack, the code reported is 1230 if finishedAll is set, else 1100, and then
		// the activity finishes; otherwise Back only opens the confirmation dialog.
		if(finishOnBack){
			if (finishedAll)
				reportResult(1230);

			else
				reportResult(1100);
		
			super.finish();
		} else {
			showIsCureDialog();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();

		overridePendingTransition(0, 0);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Dismissing the dialog keeps it from outliving its window. The shared static database is
		// closed as well.
		if (dialog != null)
			dialog.dismiss();
		
		if (dbManager != null)
			dbManager.closeDatabase();

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Ids 10 and 11 are the two items added in onPrepareOptionsMenu.
		case 10:
			cureApp();

			return true;

		case 11:

			if(finishOnBack){
				reportResult(1100);
				this.finish();
			} else {
				showIsCureDialog();
			}
			break;
		}

		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// The menu is rebuilt every time it is shown; clearing it first keeps items from piling
		// up.
		menu.clear();

		menu.add(1, 10, 1, getString(getResourceId(TextDecoder.decode(""), StringDecoder.decode(""))));
		menu.add(1, 11, 1, getString(getResourceId(TextDecoder.decode(""), StringDecoder.decode(""))));

		return true;
	}

	/**
	 * The dialog can't be cancelled, so the user must pick a button: positive goes to
	 * ResultLogDialogListener, negative to ResultLogStayListener. It is skipped while the activity
	 * is finishing.
	 */
	public void showIsCureDialog() {
		dialog = new AlertDialog.Builder(this)
		.setTitle("")
		.setMessage(getString(getResourceId(StringDecoder.decode(""), TextDecoder.decode(""))))
		.setCancelable(false)
		.setPositiveButton(getString(getResourceId(StringDecoder.decode(""), TextDecoder.decode(""))), new ResultLogDialogListener(this))
		.setNegativeButton(getString(getResourceId(StringDecoder.decode(""), TextDecoder.decode(""))), new ResultLogStayListener(this))
		.create();

		if(!isFinishing() && dialog != null)
			dialog.show();
	}
	
	/**
	 * Codes used in this class are 1000 (empty on load), 1010 (emptied after removal), 1100 and
	 * 1230 (leaving), and 1300 (notification permission missing). They go to ResultSender when
	 * resultTarget matches, otherwise to setResult for the caller.
	 */
	private void reportResult(int result) {
        if (resultTarget != null && resultTarget.equalsIgnoreCase(TextDecoder.decode(""))) {
        	ResultSender.send(getApplicationContext(), result);
        } else {
        	setResult(result);
        }
    }

	/**
	 * Loads a class-loader resource found by prefix plus path and wraps the stream in a
	 * BitmapDrawable before closing it.
	 */
	public static Drawable loadDrawable(Class className, String path) {
		Drawable drawable = null;
		InputStream stream = className.getResourceAsStream(TextDecoder.decode("") + path);

		drawable = new BitmapDrawable(stream);

		if (stream != null) {
			try {
				stream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return drawable;
	}
	
	/**
	 * Resolves a resource id by name and type in this app's package; getIdentifier returns 0 when
	 * the name is not found.
	 */
	public int getResourceId(String categoryName, String key) {
		Resources res = getResources();
		return res.getIdentifier(key, categoryName, getPackageName());
	}
	
	/**
	 * The relaunch Intent carries only sourceTag, one false flag and showVirusList. Every other
	 * flag takes its onCreate default when the notification reopens this activity.
	 */
	public void runResultLogNotification() {
		String notiTitle = getString(getResourceId(StringDecoder.decode(""), TextDecoder.decode("")));
		String msgResult = getString(getResourceId(StringDecoder.decode(""), TextDecoder.decode("")));
		String msgDesc = getString(getResourceId(StringDecoder.decode(""), TextDecoder.decode("")));

		Intent intent = new Intent(this, ResultLogActivity.class);
		
		if(logList != null){
			for (int count = 0; count < logList.size(); count++) {
				loadBaseInfo_noti((Map) logList.get(count));
			}
		}

		intent.putExtra(StringDecoder.decode(""), this.sourceTag);
		intent.putExtra(TextDecoder.decode(""), false);
		intent.putExtra(StringDecoder.decode(""), this.showVirusList);

		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// a different icon resource is used from Lollipop on
		String legacyIconName = TextDecoder.decode("");
		String iconName = Build.VERSION.SDK_INT >= 21 ? StringDecoder.decode("") : legacyIconName;

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		Notification notification = NotificationFactory.create(getApplicationContext(), pendingIntent, msgResult, notiTitle, msgDesc, getResourceId(TextDecoder.decode(""), iconName), highPriority, hideResults);


		notificationManager = (NotificationManager) getSystemService(StringDecoder.decode(""));

		// The scan notification is removed first, so only the result notification is left showing.
		notificationManager.cancel(SCAN_NOTIFICATION_ID);

		notificationManager.notify(RESULT_NOTIFICATION_ID, notification);
		
		if (Build.VERSION.SDK_INT >= 33) {
            if (!CommonUtil.checkNotiPermission(getApplicationContext()) ){
            	VLog.write(LOG_TAG, TextDecoder.decode(""));
            	reportResult(1300);
            }
        }

	}

	// Other names of reportResult and sendBroadcastResult, used by the listeners.
	void notifyResult(int result) {
		reportResult(result);
	}

	/**
	 * Takes the activity as an argument, so the listener classes can reach the private
	 * reportResult without an instance method reference.
	 */
	static void setResultCode(ResultLogActivity activity, int result) {
		activity.reportResult(result);
	}

	static void sendBroadcastAction(ResultLogActivity activity, String result) {
		activity.sendBroadcastResult(result);
	}
}
