/*
 * Receiver whose work depends on Global.debug. With debug on, it logs the action of each incoming
 * broadcast. For the REALTIME_VIRUS_DETECTED action it also logs one string extra. With debug off
 * it writes nothing.
 */
package com.WellaVik.mVaccine.b2b2c.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.EmptyStringProvider;
import com.WellaVik.mVaccine.b2b2c.util.CommonStrings;

public final class TestBroadcastReceiver extends BroadcastReceiver {
    private static String LOG_TAG = "TestBroadcastReceiver";

    public static final String REALTIME_VIRUS_DETECTED = "com.WellaVik.mVaccine.b2b2c.action.REALTIME_VIRUS_DETECTED";

    public TestBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (Global.debug) Log.d(LOG_TAG, EmptyStringProvider.getString((Object) "") + intent.getAction());

        // Calling equals on the constant means a broadcast with a null action simply fails the
        // test instead of throwing.
        if (REALTIME_VIRUS_DETECTED.equals(intent.getAction())) {
            if (Global.debug)
                Log.d(LOG_TAG, CommonStrings.getString((Object) "") + intent.getStringExtra(EmptyStringProvider.getString((Object) "")));
        }
    }
}
