package com.quarira.transkey.cmvp;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs doWork on a background thread; a message sent to handler when it is done comes back on
 * the main thread to doHandleMsg, then updateGUI, and closes the wait dialog if one was shown.
 */
public abstract class BackWorkBase {
    protected final Context context;
    private ProgressDialog waitDialog;

    protected final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            doHandleMsg(msg);
            updateGUI();
            if (waitDialog != null) {
                waitDialog.dismiss();
                waitDialog = null;
            }
        }
    };

    protected BackWorkBase(Context context) {
        this.context = context;
    }

    public abstract void doWork();

    public abstract void updateGUI();

    public abstract void doHandleMsg(Message msg);

    public void StartWork(boolean showWaitDialog) {
        if (showWaitDialog) {
            waitDialog = ProgressDialog.show(context, null, null, true);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                doWork();
            }
        }).start();
    }
}
