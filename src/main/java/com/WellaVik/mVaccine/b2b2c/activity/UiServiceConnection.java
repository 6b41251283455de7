/*
 * Tracks UiScanActivity's binding to a service exposing IMvcIsolService: on connect it wraps the
 * binder in that interface and marks the activity bound, on disconnect it clears the bound flag.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.WellaVik.mVaccine.b2b2c.IMvcIsolService;
import com.WellaVik.mVaccine.b2b2c.util.CommonStrings;
import com.WellaVik.mVaccine.b2b2c.util.StringTable;
import com.solrelia.smartmedic.VLog;

final class UiServiceConnection
    implements ServiceConnection
{

    UiServiceConnection(UiScanActivity uiscanactivity)
    {
      activity = uiscanactivity;
    }

    public void onServiceDisconnected(ComponentName componentname)
    {
      // isolService keeps its old proxy here, so callers must check serviceBound rather than test
      // isolService for null.
      activity.serviceBound = false;
      VLog.d(activity.tag,CommonStrings.text(""));
    }

    public void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
    	// Stub.asInterface turns the raw binder into the AIDL interface, giving a local object for
    	// an in-process service or a proxy otherwise.
    	activity.isolService = IMvcIsolService.Stub.asInterface(ibinder);
      activity.serviceBound = true;
      VLog.d(activity.tag,StringTable.text(""));
    }

    final UiScanActivity activity;
}
