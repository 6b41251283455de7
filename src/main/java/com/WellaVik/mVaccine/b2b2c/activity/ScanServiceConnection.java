/*
 * Binding callback for the scan activity's isolation service: on connect it wraps the binder in
 * the service interface, stores it and sets isBound, and on disconnect it clears isBound. Each
 * event is logged under the activity's tag.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.WellaVik.mVaccine.b2b2c.IMvcIsolService;
import com.WellaVik.mVaccine.b2b2c.util.DeviceIdStore;
import com.solrelia.smartmedic.VLog;
import com.shared.core.util.BannerFileUtil;

final class ScanServiceConnection implements ServiceConnection {
    final ScanActivity activity;

    ScanServiceConnection(ScanActivity scanActivity) {
        this.activity = scanActivity;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // asInterface gives back either the local object or a proxy for a remote binder, so
        // callers use isolService the same way in both cases.
        this.activity.isolService = IMvcIsolService.Stub.asInterface(iBinder);
        this.activity.isBound = true;
        VLog.log(ScanActivity.TAG, DeviceIdStore.resolve(""));
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // isolService keeps its last reference here, so isBound is the field that tells whether
        // the connection is live.
        this.activity.isBound = false;
        VLog.log(ScanActivity.TAG, BannerFileUtil.resolve(""));
    }
}
