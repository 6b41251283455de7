/*
 * Runnable that calls CommonUtil.checkRooting with the stored context, verbose flag, names and
 * flags, then hands the result and the same names array to the callback.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;

final class RootCheckTask implements Runnable {
    final CommonUtil.CListener callback;
    final Context context;
    final int flags;
    final String[] names;
    final boolean verbose;

    RootCheckTask(Context context, boolean verbose, String[] names, int flags, CommonUtil.CListener callback) {
        this.context = context;
        this.verbose = verbose;
        this.names = names;
        this.flags = flags;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The callback runs on whichever thread executes this task, so any switch to the UI thread
        // is the callback's job.
        this.callback.onFinished(CommonUtil.checkRooting(this.context, this.verbose, this.names, this.flags), this.names);
    }
}
