package com.WellaVik.mVaccine.b2b2c.util;

import android.app.Activity;
import android.os.Bundle;

// Allows screen capture again on every activity of the app as it is created.
final class ClearDisplaySecureCallbacks extends DisplaySecureCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        CommonUtil.unSetActivitySecure(activity);
    }
}
