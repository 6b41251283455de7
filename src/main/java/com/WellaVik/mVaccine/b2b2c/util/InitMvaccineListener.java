/*
 * On connect, stores the bound service's interface in CommonUtil's static field and raises
 * rootingSecureFlag; on disconnect both are reset, so readers of the field must expect null while
 * the service is unbound.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.WellaVik.mVaccine.b2b2c.IMvcIsolService;

// Keeps the isolated Magisk-check service for the root checks once it is bound.
final class InitMvaccineListener implements ServiceConnection {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        CommonUtil.mvcIsolService = IMvcIsolService.Stub.asInterface(service);
        CommonUtil.rootingSecureFlag = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        CommonUtil.mvcIsolService = null;
        CommonUtil.rootingSecureFlag = false;
    }
}
