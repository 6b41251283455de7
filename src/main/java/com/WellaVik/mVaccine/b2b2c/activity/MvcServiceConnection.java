/*
 * Tracks the binding to the isolated service for the background scan activity. On connect it wraps
 * the binder as an IMvcIsolService, stores it on the activity and sets mvcConnected, and on
 * disconnect it clears mvcConnected; both events are logged.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.WellaVik.mVaccine.b2b2c.IMvcIsolService;
import com.WellaVik.mVaccine.b2b2c.util.CommonStrings;
import com.WellaVik.mVaccine.b2b2c.util.DeviceIdStore;
import com.solrelia.smartmedic.VLog;

final class MvcServiceConnection implements ServiceConnection {
    final BackgroundScanActivity activity;

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared and the stored service object stays assigned, so callers must
        // check mvcConnected before using it.
        this.activity.mvcConnected = false;
        VLog.log(BackgroundScanActivity.LOG_TAG, CommonStrings.get((Object) ""));
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // AIDL asInterface returns the local object when the binder lives in this process, and a
        // proxy otherwise.
        this.activity.mvcIsolService = IMvcIsolService.Stub.asInterface(service);
        this.activity.mvcConnected = true;
        VLog.log(BackgroundScanActivity.LOG_TAG, DeviceIdStore.get(""));
    }

    MvcServiceConnection(BackgroundScanActivity activity) {
        this.activity = activity;
    }
}
