package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;

import com.solrelia.smartmedic.core.SmartMedicJni;

import java.util.ArrayList;
import java.util.List;

// Takes the package list that the engine hands back and asks the server about them.
final class NativePkgListenerAlt implements SmartMedicJni.ApkInfoCallback {
    final Context context;
    final String serverUrl;
    final JsonResultCallback callback;

    NativePkgListenerAlt(Context context, String serverUrl, JsonResultCallback callback) {
        this.context = context;
        this.serverUrl = serverUrl;
        this.callback = callback;
    }

    @Override
    public void onApkInfo(List list) {
        VaccineUtil.requestPackageList(context, serverUrl, callback, new ArrayList(list));
    }
}
