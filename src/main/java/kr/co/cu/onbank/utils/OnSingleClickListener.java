/*
 * Drops any click within 1000 ms of the previous one and forwards the rest to onSingleClick.
 */
package kr.co.cu.onbank.utils;

import android.os.SystemClock;
import android.view.View;

public abstract class OnSingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 1000;
    private long mLastClickTime;
 
    public abstract void onSingleClick(View v);
 
    @Override
    public final void onClick(View v) {
        long currentClickTime = SystemClock.uptimeMillis();
        long elapsedTime = currentClickTime - mLastClickTime;
        // Updated even for dropped clicks, so steady tapping keeps being suppressed.
        mLastClickTime = currentClickTime;
 
        // 중복클릭인 경우
        if (elapsedTime <= MIN_CLICK_INTERVAL) 
        	return;

        onSingleClick(v);
    }
}
