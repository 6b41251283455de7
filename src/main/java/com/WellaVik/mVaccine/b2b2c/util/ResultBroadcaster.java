package com.WellaVik.mVaccine.b2b2c.util;

import android.app.Activity;

// Broadcasts an activity's result code to the app's result receivers.
public final class ResultBroadcaster {
    public static void broadcast(Activity activity, int result) {
        if (Global.useBroadcast) {
            ResultSender.send(activity, result);
        }
    }
}
