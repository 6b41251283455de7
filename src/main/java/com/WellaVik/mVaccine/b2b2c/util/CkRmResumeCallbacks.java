/*
 * Runs the remote-control check on every activity resume and reacts according to the flags given
 * at construction. With canShown and showAlert both set, it shows a non-cancelable dialog of
 * resultExtra, or of the found names one per line, and closes the activity on OK when isFinish is
 * set. Without the dialog, it closes the activity at once when isFinish is set. The listener gets
 * the list in either case.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;

import com.solrelia.smartmedic.ManagerController;

import java.util.ArrayList;
import java.util.List;

// Checks for remote-control apps each time an activity of the app resumes; it can warn the user,
// close the activity and tells the listener what it found.
final class CkRmResumeCallbacks implements Application.ActivityLifecycleCallbacks {
    final boolean isDeep;
    final boolean showAlert;
    final Application app;
    final String resultExtra;
    final boolean isFinish;
    final ManagerController.CkRmActivityListener listener;
    final boolean canShown;

    CkRmResumeCallbacks(boolean isDeep, boolean showAlert, Application app, String resultExtra, boolean isFinish,
                        ManagerController.CkRmActivityListener listener, boolean canShown) {
        this.isDeep = isDeep;
        this.showAlert = showAlert;
        this.app = app;
        this.resultExtra = resultExtra;
        this.isFinish = isFinish;
        this.listener = listener;
        this.canShown = canShown;
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        // Copies the check's result into a new list, so the list handed on below belongs to this
        // callback.
        List<String> found = new ArrayList<>(CommonUtil.checkRm(activity, isDeep));
        // Both canShown and showAlert must be set for the dialog; if either is off, the code falls
        // to the finish branch, so a found app with isFinish set closes the activity without any
        // message.
        if (!found.isEmpty() && canShown && showAlert) {
            new AlertDialog.Builder(activity)
                    .setMessage(resultExtra != null ? resultExtra : String.join("\n", found))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (d, w) -> {
                        if (isFinish) {
                            activity.finish();
                        }
                    })
                    .show();
        } else if (!found.isEmpty() && isFinish) {
            activity.finish();
        }
        // Reached right after the dialog is shown, before the user answers it, and also when
        // nothing was found, in which case the list is empty.
        if (listener != null) {
            listener.onCkRmResult(activity, found);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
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
