/*
 * Counts started activities and tells the listener when a stop that is not a configuration change
 * brings the count to zero or below. The constructor finds the running Application by reflection
 * and registers itself there. If that lookup fails, nothing is registered and no report ever
 * comes. removeObserver undoes the registration and can be called more than once.
 */
package com.dalleria.common.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Watches the app's activities and tells the listener when the last started one stops
 * (the app went to the background).
 */
public class OPLifeCycle implements Application.ActivityLifecycleCallbacks {

    private final IOPLifeCycleListener listener;
    private Application application;
    private int started;

    public OPLifeCycle(IOPLifeCycleListener listener) {
        this.listener = listener;
        {
            Context app = null;
            try {
                // Reflective lookup of the process's Application; any failure leaves app null.
                app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (Exception ignored) {
            }
            if (app instanceof Application) {
                application = (Application) app;
                application.registerActivityLifecycleCallbacks(this);
            }
        }
    }

    public void removeObserver() {
        if (application != null) application.unregisterActivityLifecycleCallbacks(this);
        application = null;
    }

    @Override public void onActivityStarted(Activity activity) { started++; }
    @Override public void onActivityStopped(Activity activity) {
        // Counting starts at zero at construction, so stopping an activity started earlier drives
        // the count to -1, which <= 0 still reports. A rotation stops and restarts the activity,
        // and the configuration check keeps that from being reported.
        if (--started <= 0 && !activity.isChangingConfigurations()) listener.onStopBackground(true);
    }
    @Override public void onActivityCreated(Activity activity, Bundle state) { }
    @Override public void onActivityResumed(Activity activity) { }
    @Override public void onActivityPaused(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
    @Override public void onActivityDestroyed(Activity activity) { }
}
