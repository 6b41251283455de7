/*
 * Receives callbacks from the scanner and writes their outcome into the shared fields of the
 * owning ScanTask. onScanStart resets the counters and records the path. onScanResult counts each
 * reported package, publishes percentage progress and stores new findings in the database.
 * onScanEnd, unless the task was cancelled, pauses, picks the next fragment code by whether the
 * stored list is empty, and closes the scanner.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import com.WellaVik.mVaccine.b2b2c.activity.UiScanActivity;
import com.WellaVik.mVaccine.b2b2c.util.DeviceIdStore;
import com.WellaVik.mVaccine.b2b2c.util.LabeledEntry;
import com.WellaVik.mVaccine.b2b2c.util.VaccineUtil;
import com.solrelia.smartmedic.OnScanListener;
import com.solrelia.smartmedic.VLog;

import java.util.ArrayList;
import java.util.HashMap;

final class ScanListener implements OnScanListener {

	String currentPath;

	final ScanTask owner;

	ScanListener(ScanTask owner) {
		this.owner = owner;
	}

	@Override
	public void onScanStart(String path, int count) {
		VLog.d(
				owner.fragment.TAG,
				LabeledEntry.get("")
						+ path + DeviceIdStore.get("") + count + LabeledEntry.get(""));
		// Marks the scan active and zeroes every counter so numbers from an earlier pass never
		// leak into this one.
		owner.scanActive = true;
		currentPath = path;
		owner.totalCount = count;
		owner.processedCount = 0;
		owner.scannedCount = 0;
		owner.matchCount = 0;
		owner.lastPackageName = null;
		// An empty path also replaces the task's result list and map with fresh empty collections.
		if (path.equals(""))
		{
			owner.resultList = new ArrayList();
			owner.resultMap = new HashMap();
		}
	}

	@Override
	public void onScanEnd(String path) {

		owner.scanActive = false;
		// A cancelled task returns here, skipping both the fragment switch and the scanner close
		// below.
		if (owner.isCancelled())
			return;

		try {
			// Waits one second before switching fragments; an interrupt only ends the wait early.
			Thread.sleep(1000);
		} catch (InterruptedException e) {}

		if (currentPath.equals(""))
		{
			// Any stored entries post code 9002; an empty list posts code 9003 with the processed
			// count followed by two zeros.
			if (owner.dbManager.getVList().size() > 0){
				((UiScanActivity) owner.fragment.getActivity()).runOnUiThread(owner.createSetFragmentTask(owner.CODE_9002, 0, null));
			}
			else {
				int[] intArray = { owner.processedCount, 0, 0 };
				((UiScanActivity) owner.fragment.getActivity()).runOnUiThread(owner
						.createSetFragmentTask(9003, 0, intArray));
			}

		}

		owner.scanner.close();
	}

	@Override
	public void onScanProgress(String path, float progress) {
	}

	@Override
	public void onScanStateChanged(boolean state) {
	}

	@Override
	public void onScanResult(String packageName, String result) {
		owner.lastPackageName = packageName;
		owner.processedCount++;
		// Integer percentage, for example 7 of 20 processed gives 700 / 20 = 35; totalCount comes
		// from onScanStart, and a zero there makes this division throw ArithmeticException.
		int progress = (100 * owner.processedCount) / owner.totalCount;
		owner.publishScanProgress(progress);
		// Every tenth result (counts 10, 20, 30 and so on) sends the package name to the UI as a
		// code 803 message.
		if ((owner.processedCount % 10) == 0)
			((UiScanActivity) owner.fragment.getActivity()).runOnUiThread(owner
					.createMessageRunnable(owner.CODE_803, packageName));

		// Packages for which VaccineUtil.isInstalled returns true still advance progress but are
		// not recorded.
		if (VaccineUtil.isInstalled(owner.context.getPackageManager(), packageName))
			return;

		// A null package or result is still counted in progress above but is stored nowhere.
		if (packageName == null || result == null)
			return;

		VLog.d(owner.fragment.TAG, DeviceIdStore.get("")
				+ packageName + LabeledEntry.get("") + result + DeviceIdStore.get(""));
		// Only non-empty results count as scanned; a result containing the marker also increments
		// matchCount and has the other marker text stripped before storage.
		if (result.length() > 0) {
			owner.scannedCount++;
			if (result.contains(LabeledEntry.get(""))) {
				owner.matchCount++;
				result = result.replace(DeviceIdStore.get(""), "");
			}

			// Insertion is skipped when the package is already in the list, so each package is
			// stored at most once per scan.
			if (!owner.dbManager.checkVList(packageName)) {
				owner.dbManager.insertVList("", packageName, result,
						LabeledEntry.get(""));
			}
		}
	}
}
