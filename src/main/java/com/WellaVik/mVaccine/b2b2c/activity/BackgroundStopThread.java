/*
 * Runs stopScan on the background scan activity's engine on its own thread, reading scanEngine
 * only when the thread runs and doing nothing if it is null then.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

/**
 * 엔진의 백그라운드 스캔을 종료시키기 위해서 별도의 쓰레드를 생성한다.
 */

final class BackgroundStopThread extends Thread {

	@Override
	public void run() {
        if (activity.scanEngine != null) {
            activity.scanEngine.stopScan();
        }
    }

    final BackgroundScanActivity activity;

    BackgroundStopThread(BackgroundScanActivity backgroundscanactivity) {
        super();
        activity = backgroundscanactivity;
    }
}
