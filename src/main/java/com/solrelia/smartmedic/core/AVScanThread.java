/*
 * Runs a malware scan off the UI thread and reports to a Handler through Message objects whose obj
 * is a Bundle. init() must run first: it builds the SDK object and starts a fixed pool of worker
 * threads. run() then takes one of two paths. It either walks the installed packages (optionally
 * only the running ones), handing each APK to an idle worker through queueScan and dispatchScan,
 * or it walks external storage and scans matching files inline on this thread. It polls until
 * every worker reports status 0 and then posts one closing message; stopScan sets the shared
 * cancelled flag and asks the SDK to stop active scans.
 */
package com.solrelia.smartmedic.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bitdefender.antimalware.BDOfflineAVException;
import com.bitdefender.antimalware.BDOfflineAVSDK;
import com.bitdefender.antimalware.BDOfflineAVScanner;
import com.dalleria.mvaccine.crypto.BerCodec;

import java.io.File;
import java.util.List;

public final class AVScanThread extends Thread {
	private Handler handler;

	private Activity activity = null;
	private BDOfflineAVSDK scanSdk = null;
	/**
	 * Set under synchronized(this) by stopScan; run() clears it at the start of each run.
	 */
	private boolean cancelled = false;
	private int scanMode = MODE_INSTALLED;
	public static final int THREAD_COUNT = 100;

	public static final int MODE_INSTALLED = 1;
	public static final int MODE_RUNNING = 2;
	public static final int MODE_FULL = 3;

	/**
	 * Filled only by init(); until then the slots are null, so run(), dispatchScan and
	 * allThreadsIdle need init() to have been called.
	 */
	BDScanThread[] scanThreads = new BDScanThread[THREAD_COUNT];

	public AVScanThread(Handler handler, Activity activity) {
		this.handler = handler;
		this.activity = activity;
	}

	/**
	 * Each APK gets its own scanner from the SDK; if creating it fails, the file is skipped with
	 * no message, so the progress values the handler sees can jump.
	 */
	private void queueScan(final String filePath, String notificationString,
			int progress) {
		try {
			BDOfflineAVScanner scanner = scanSdk.createScanner();
			//call the scanner...
			dispatchScan(filePath, scanner, notificationString, progress);
		} catch (BDOfflineAVException bdex) {
			bdex.printStackTrace();
		}
	}

	private void scanInstalled() {
		int progress = 1;
		PackageManager pm = activity.getPackageManager();
		List<ApplicationInfo> appList = pm
				.getInstalledApplications(PackageManager.GET_ACTIVITIES);
		// A package is kept only if its name appears in the pkgList of some running process.
		if (this.scanMode == MODE_RUNNING) {
			// only scan items currently running
			ActivityManager activityManager = (ActivityManager) activity
					.getSystemService(BerCodec.decode(""));
			List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager
					.getRunningAppProcesses();

			int k = 0;
			// The loop update resets k to 0 after every package, and the first name match sets it
			// to 1.
			for (int i = 0; i < appList.size(); ++i, k = 0) {
				String appName = appList.get(i).packageName;

				for (ActivityManager.RunningAppProcessInfo pi : procInfos) {
					for (String name : pi.pkgList) {
						if (name.equals(appName)) {
							k = 1;
							break;
						}
					}
				}

				// the App is not running - remove it...
				if (k == 0) {
					// Removing shifts the next element into index i, so i is stepped back to
					// revisit that slot.
					appList.remove(i);
					--i;
				}

			}
		}

		final int size = appList.size();

		// The first message carries only the package count, so the receiver can size its progress
		// display before any result arrives.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt(BerCodec.decode(""), size);
		msg.obj = bundle;
		handler.sendMessage(msg);

		// Progress is the 1-based position times 100 divided by the count, in integer math: with 4
		// packages the values are 25, 50, 75 and 100. An empty list skips the loop, so size 0 is
		// never divided by. Cancellation is checked before each dispatch.
		for (ApplicationInfo ai : appList) {
			if (cancelled) {
				break;
			}
			//get APK
			queueScan(ai.publicSourceDir, new StringBuilder().insert(0, BerCodec.decode("")).append(ai.packageName).toString(), (progress++ * 100)
					/ size);
		}
	}

	/**
	 * Scans one file synchronously on the calling thread and posts a Bundle with a text line and
	 * the given progress. Return codes 2 and 3 build a threat line, extended by a suffix chosen
	 * from getThreatType (2, 3, 4, 5 or any other) and then the threat name. Code 1 and every
	 * other code each map to a fixed text. An SDK exception becomes a text ending with its error
	 * code, so a message is still sent.
	 */
	private void scanFile(String path, String notificationText, int progress) {
		String scanRes = null;
		try {
			BDOfflineAVScanner tmpscanner = scanSdk.createScanner();
			int ret = tmpscanner.scanFile(path, 0);

			if (ret == 2 || ret == 3) {
				scanRes = ret == 2 ? BerCodec.decode("") : BerCodec.decode("");
				int threatType = tmpscanner.getThreatType();

				String threat = scanRes;
				if (threatType == 2) {
					threat = new StringBuilder().insert(0, threat).append(BerCodec.decode("")).toString();
				} else if (threatType == 5) {
					threat = new StringBuilder().insert(0, threat).append(BerCodec.decode("")).toString();
				} else if (threatType == 3) {
					threat = new StringBuilder().insert(0, threat).append(BerCodec.decode("")).toString();
				} else if (threatType == 4) {
					threat = new StringBuilder().insert(0, threat).append(BerCodec.decode("")).toString();
				} else {
					threat = new StringBuilder().insert(0, threat).append(BerCodec.decode("")).toString();
				}

				//returns the threats name
				scanRes = new StringBuilder().insert(0, threat).append(tmpscanner.getThreatName()).toString();

			} else if (ret == 1) {
				scanRes = BerCodec.decode("");
			} else {
				scanRes = BerCodec.decode("");
			}
		} catch (BDOfflineAVException bdex) {
			scanRes = new StringBuilder().insert(0, BerCodec.decode("")).append(bdex.getCode()).toString();
		}

		notificationText = new StringBuilder().insert(0, notificationText).append(BerCodec.decode("")).append(scanRes).toString();
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString(BerCodec.decode(""), notificationText);
		bundle.putInt(BerCodec.decode(""), progress);
		msg.obj = bundle;
		handler.sendMessage(msg);
	}

	/**
	 * Depth-first walk. The cancel check at each directory entry throws, which unwinds the whole
	 * recursion up to scanStorage. Only regular files whose lower-cased name ends with the decoded
	 * suffix are scanned, all with progress 1. A null listFiles result is skipped.
	 */
	private void scanDirectory(File directory) throws Exception {
		checkCancelled();
		if (directory == null) {
			return;
		}
		File[] subFiles = directory.listFiles();
		if (subFiles != null) {
			for (File subFile : subFiles) {
				if (subFile.isDirectory()) {
					scanDirectory(subFile.getAbsoluteFile());
				} else if (subFile.isFile()) {
					if (subFile.getName().toLowerCase().endsWith(BerCodec.decode("")))
						scanFile(subFile.getAbsolutePath(), new StringBuilder().insert(0, BerCodec.decode("")).append(subFile.getAbsolutePath()).toString(), 1);

				}
			}
		}

	}

	/**
	 * Any exception, including the cancel signal from checkCancelled, ends the walk quietly; run()
	 * still waits for workers and posts its closing message.
	 */
	private void scanStorage() {
		try {
			File external = Environment.getExternalStorageDirectory();
			scanDirectory(external);
		} catch (Exception ex) {

		}
	}

	@Override
	public void run() {
		cancelled = false;
		// MODE_FULL and any value other than 1 or 2 choose the storage scan.
		if (this.scanMode == MODE_INSTALLED || this.scanMode == MODE_RUNNING) {
			this.scanInstalled();
		} else {
			this.scanStorage();
		}

		// Waits for dispatched worker scans to finish, polling every 100 ms. The storage path
		// dispatches nothing, so there it returns on the first pass once the workers are idle.
		while (allThreadsIdle() == false) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString(BerCodec.decode(""), BerCodec.decode(""));
		msg.obj = bundle;
		handler.sendMessage(msg);
	}

	/**
	 * Must be called before start(): it creates the SDK object through Util and then starts
	 * THREAD_COUNT workers. If SDK setup throws, no workers are created.
	 */
	public void init(Context appContext, String file, String source)
			throws BDOfflineAVException, UnsatisfiedLinkError {
		scanSdk = Util.initAntimalware(appContext, file, source);
		for (int i = 0; i < THREAD_COUNT; ++i) {
			scanThreads[i] = new BDScanThread();
			scanThreads[i].start();
		}
	}

	/**
	 * Blocks the scanning thread until some worker reports status 0. It checks slots from index 0
	 * and retries every 100 ms, and the first idle slot gets the job. Status 0 is the only value
	 * treated as idle here.
	 */
	private void dispatchScan(final String filePath, BDOfflineAVScanner scanner,
			String notificationText, int progress) {
		while (true) {
			for (int i = 0; i < THREAD_COUNT; ++i) {
				if (scanThreads[i].getStatus() == 0) {
					scanThreads[i].scan(filePath, scanner, notificationText,
							progress, handler);
					Log.d(BerCodec.decode(""), new StringBuilder().insert(0, BerCodec.decode("")).append(i).append(BerCodec.decode("")).append(notificationText).toString());
					return;
				}
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops all currently executing scans
	 */
	public void stopScan() {
		//this thread has been cancelled
		synchronized (this) {
			this.cancelled = true;
		}
		// Exceptions from the SDK stop call are ignored; the flag is already set, so the next
		// cancel check still ends the run.
		try {
			//cancel all the internal threads doing the actual scan.
			scanSdk.stopActiveScans();
		} catch (BDOfflineAVException bdex) {
		}

	}

	/**
	 * Returns true only when all THREAD_COUNT slots report status 0.
	 */
	boolean allThreadsIdle() {
		for (int i = 0; i < THREAD_COUNT; ++i) {
			if (scanThreads[i].getStatus() != 0) {
				return false;
			}
		}
		return true;
	}

	public void setScanMode(int mode) {
		this.scanMode = mode;
	}

	/**
	 * Throws a plain Exception to unwind scanDirectory's recursion; scanStorage catches it.
	 */
	private void checkCancelled() throws Exception {
		synchronized (this) {
			if (cancelled) {
				throw new Exception();
			}
		}
	}

}
