/*
 * Receives scan engine callbacks and writes their results into the shared fields of the
 * ScanActivity it was built with, then posts message codes to that activity's handler. onScanStart
 * resets the counters and the stop flag and keeps the start path. onScanResult and onScanProgress
 * count items and record detections. onScanEnd clears the scanning flag, may post the end notice
 * 97 and calls finishScan. Package detections go to vListDb and detectedMap, while file detections
 * become rows in resultList, which is saved after each addition.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.util.Log;

import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.LabeledEntry;
import com.WellaVik.mVaccine.b2b2c.util.VaccineUtil;
import com.solrelia.smartmedic.OnScanListener;
import com.solrelia.smartmedic.VLog;
import com.shared.core.util.BannerFileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class ScanResultListener implements OnScanListener {

	/**
	 * 스캔중 바이러스가 발견되었을 때
	 */
	@Override
	public void onScanResult(String pkg, String ename) {
		// Each call becomes the current item and is counted before any check, so skipped packages
		// still raise scannedCount.
		scan.currentItem = pkg;
		scan.scannedCount++;

		// A package that the PackageManager reports as installed returns here, with no detection
		// and no handler message.
		if (VaccineUtil.isPackageInstalled(
				scan.getApplicationContext().getPackageManager(), pkg)) {
			return;
		}
		// A null package or engine name also stops here, after being counted.
		if (pkg == null || ename == null)
			return;

		VLog.log(ScanActivity.TAG, BannerFileUtil.decode("") + pkg
				+ LabeledEntry.decode((Object)"") + ename + BannerFileUtil.decode(""));
		// Only a non-empty engine name counts as a detection. An empty one falls through to the
		// handler message alone.
		if (ename.length() > 0) {
			scan.detectedCount++;
			// Names holding the marker are also counted in flaggedCount and are stored with the
			// marker text removed.
			if (ename.contains(LabeledEntry.decode((Object)""))) {
				scan.flaggedCount++;
				ename = ename.replace(BannerFileUtil.decode(""), "");
			}
			// Each package is inserted into vListDb only once.
			if (!ScanActivity.vListDb.checkVList(pkg)) {
				ScanActivity.vListDb.insertVList(
						"",
						pkg,
						ename,
						LabeledEntry.decode((Object)""));
			}

			if (scan.detectedMap == null) {
				scan.detectedMap = new HashMap();
			}
			scan.detectedMap.put(pkg, pkg);
		}
		// Message 0 is posted for every package that passed the checks above, detected or not.
		scan.handler.sendEmptyMessage(0);
	}

	/**
	 * 스캔 시작시
	 */
	@Override
	public void onScanStart(String pkg, int type) {
		if (Global.debug) {
			Log.d(ScanActivity.TAG,
                    new StringBuilder()
                            .insert(0, LabeledEntry.decode((Object)""))
                            .append(pkg)
                            .append(BannerFileUtil.decode(""))
                            .append(type)
                            .append(LabeledEntry.decode((Object)""))
                            .toString());
		}

		// A new start clears any earlier stop request, so onScanEnd can show the end notice again.
		scan.scanning = true;

        scan.stopRequested = false;

		// Kept so onScanEnd can decide based on the path the scan started with, not on later
		// progress paths.
		currentPath = pkg;
		scan.scanType = type;

		scan.scannedCount = 0;
		scan.detectedCount = 0;
		scan.flaggedCount = 0;
		scan.currentItem = null;

		// An empty start path replaces resultList and detectedMap with new empty ones, which drops
		// earlier results, and then posts message 0.
		if (pkg.equals("")) {
			scan.resultList = new ArrayList<Map<String, String>>();
			scan.detectedMap = new HashMap();
			scan.handler.sendEmptyMessage(0);
		} else if (pkg.equals("")) {
			// This branch keeps an existing resultList so that results build up, and posts message
			// 1.
			if (scan.resultList == null) {
				scan.resultList = new ArrayList<Map<String, String>>();
			}
			scan.handler.sendEmptyMessage(1);
		}
	}

	/**
	 * 파일 스캔 완료시
	 */
	@Override
	public void onScanProgress(String path, float score) {
		scan.currentItem = path;
		scan.scannedCount++;

		// Only a score strictly above 41.0 counts. For example, 41.0 is ignored and 41.5 is
		// recorded.
		if (score > 41.0F) {
			scan.detectedCount++;
			// A path already in detectedMap is skipped, and a null map skips nothing. This method
			// never adds to the map.
			if (scan.detectedMap == null || !scan.detectedMap.containsKey(path)) {

				Map map = new HashMap();
				map.put(BannerFileUtil.decode(""), "");
				map.put(LabeledEntry.decode((Object)""), path);
				map.put(BannerFileUtil.decode(""), String.valueOf(score));
				map.put(LabeledEntry.decode((Object)""), BannerFileUtil.decode(""));
				// resultList must already exist, which onScanStart ensures, and the whole list is
				// saved again after each new row.
				scan.loadBaseInfo(map);
				scan.resultList.add(map);
				VaccineUtil.saveList(scan.getApplicationContext(), scan.resultList,
                        scan.resultListKey, false);
			}

		}

		// Message 1 is posted for every progress call, whether or not anything was detected.
		scan.handler.sendEmptyMessage(1);
	}

	/**
	 * 스캔 종료시
	 */
	@Override
	public void onScanEnd(String pkg) {
		if (Global.debug) {
			Log.d(ScanActivity.TAG, LabeledEntry.decode((Object)"") + pkg);
		}

		if (Global.debug) {
			Log.d(ScanActivity.TAG, BannerFileUtil.decode("")
                    + System.currentTimeMillis());
		}
		// Cleared before the end checks so the activity sees the scan as finished.
		scan.scanning = false;

		// 종료 처리는 시작 시 받은 경로를 기준으로 한다
		VLog.log(ScanActivity.TAG, LabeledEntry.decode((Object)"") + scan.stopRequested + BannerFileUtil.decode("") + currentPath);
		// A requested stop suppresses the end notice 97. For the empty start path, skipEndNotice
		// also suppresses it.
		if (!scan.stopRequested) {
			if (currentPath.equals("")) {
				if (!scan.skipEndNotice) {
					scan.handler.sendEmptyMessage(97);
				}
			} else if (currentPath.equals("")) {
				scan.handler.sendEmptyMessage(97);
			}
		}

		// Always called, even after a stop. It needs scanEngine to be non-null.
		scan.scanEngine.finishScan();
	}

	@Override
	public void onScanStateChanged(boolean scan_result) {
		// The boolean is ignored, and every state change simply posts message 2.
		scan.handler.sendEmptyMessage(2);
	}

	/**
	 * Null until onScanStart runs. onScanEnd reads it unless a stop was requested.
	 */
	String currentPath;

	ScanResultListener(ScanActivity scanactivity) {
		scan = scanactivity;
	}

	final ScanActivity scan;

}
