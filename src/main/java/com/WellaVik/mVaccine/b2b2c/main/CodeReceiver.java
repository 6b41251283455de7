/*
 * Receives a broadcast, reads an integer action code from an int extra (defaulting to 0) and logs
 * it. For the codes 1000, 1010, 1100 and 1300 it writes one further log line; any other code gets
 * only the first line.
 */
package com.WellaVik.mVaccine.b2b2c.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.WellaVik.mVaccine.b2b2c.util.DeviceIdStore;
import com.WellaVik.mVaccine.b2b2c.util.LabeledEntry;

public final class CodeReceiver extends BroadcastReceiver  {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getData();

        intent.getStringExtra(DeviceIdStore.getString(""));
        int action_code = intent.getIntExtra(LabeledEntry.getString((Object) ""), 0);

        Log.e(DeviceIdStore.getString(""), LabeledEntry.getString((Object) "") + action_code);

        // A missing extra yields 0, which matches no case, so only the earlier log line is
        // written.
        switch (action_code) {
            case 1000:
                Log.e(DeviceIdStore.getString(""), LabeledEntry.getString((Object) ""));
                break;
            case 1010:
                Log.e(DeviceIdStore.getString(""), LabeledEntry.getString((Object) ""));
                break;
            case 1100:
                Log.e(DeviceIdStore.getString(""), LabeledEntry.getString((Object) ""));
                break;
            case 1300:
                Log.e(DeviceIdStore.getString(""), LabeledEntry.getString((Object) ""));
                break;
        }

    }
}
