/*
 * Logs a message and then asks the owning task's scanner to stop, on whatever thread runs it; when
 * no scanner has been created yet it only logs.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import com.WellaVik.mVaccine.b2b2c.util.StringTable;
import com.solrelia.smartmedic.VLog;

final class ScanStopThread extends Thread {

	final ScanTask owner;

	ScanStopThread(ScanTask owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		VLog.d(owner.fragment.TAG,
				StringTable.get(""));
		if (owner.scanner != null)
			owner.scanner.stop();
	}
}
