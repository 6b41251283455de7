/*
 * Calls stopScan on the ScanActivity's engine from the thread's own run. When the engine is null
 * it does nothing, otherwise it stops the scan and, in debug builds, logs one line under the
 * activity's tag after stopScan returns.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.util.Log;

import com.WellaVik.mVaccine.b2b2c.util.DeviceIdStore;
import com.WellaVik.mVaccine.b2b2c.util.Global;

/**
 * 별도의 쓰레드에서 스캔 엔진의 스캔을 멈추게 한다.
 */

final class ScanStopThread extends Thread {

	@Override
	public void run() {
        if (activity.scanEngine != null) {
            activity.scanEngine.stopScan();

            if (Global.debug) {
                Log.d(ScanActivity.TAG, DeviceIdStore.decode(""));
            }
        }
    }

    final ScanActivity activity;

    ScanStopThread(ScanActivity scanactivity) {
        super();
        activity = scanactivity;
    }
}
