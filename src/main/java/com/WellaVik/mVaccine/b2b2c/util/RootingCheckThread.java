package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.content.Intent;

import com.WellaVik.mVaccine.b2b2c.activity.BgRtCheck;
import com.solrelia.smartmedic.core.SmartMedicJni;

// Real-time root check: checks the device every scan period and shows the real-time alert (BgRtCheck)
// when the device is found rooted.
public final class RootingCheckThread extends Thread {
    static final long DEFAULT_PERIOD = 60 * 1000L;
    private final Context context;
    private final boolean deep;
    private int flags;
    private long scanPeriod = DEFAULT_PERIOD;
    private volatile boolean cancelled;

    public RootingCheckThread(Context context, boolean deep) {
        this.context = context.getApplicationContext();
        this.deep = deep;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setScanPeriod(long period) {
        this.scanPeriod = period;
    }

    public void setTimerTime(long period) {
        this.scanPeriod = period;
        interrupt();
    }

    public void cancelCheck() {
        cancelled = true;
        interrupt();
    }

    public void release() {
        cancelled = true;
    }

    @Override
    public void run() {
        while (!cancelled) {
            String[] info = new String[2];
            SmartMedicJni.checkSUFile = flags;
            String result = CommonUtil.checkRootingVso(context, deep, info, true);
            if ("1".equals(result)) {
                Intent intent = new Intent(context, BgRtCheck.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(LabeledEntry.decode((Object) ""), 94);
                context.startActivity(intent);
                return;
            }
            try {
                Thread.sleep(scanPeriod);
            } catch (InterruptedException e) {
                // woken by a new period or a cancel
            }
        }
    }

    // The strings handed to this helper were removed from the source: it returns what it is given.
    public static String decodeString(Object o) {
        return (String) o;
    }
}
