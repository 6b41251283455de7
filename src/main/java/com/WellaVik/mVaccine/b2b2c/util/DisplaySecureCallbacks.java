/*
 * Acts only in onActivityCreated, which calls CommonUtil.setActivitySecure before the activity is
 * shown. The other callbacks are empty and the class is not final, so subclasses such as
 * ClearDisplaySecureCallbacks override just the hook they need.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

// Blocks screen capture on every activity of the app as it is created.
class DisplaySecureCallbacks implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        CommonUtil.setActivitySecure(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
