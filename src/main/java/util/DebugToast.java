package util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.agent.PrefsStore;

/**
 * Developer trace of the push agent: when enabled (PrefsStore "_debug_toast"), each line is also
 * shown as a toast on the main thread. A null context shows nothing.
 */
public class DebugToast {
    private static final String TAG = "DebugToast";
    private static final String KEY_ENABLE = "_debug_toast";

    public static boolean getEnable(Context context) {
        return context != null && PrefsStore.getInstance(context).getBoolean(KEY_ENABLE, false);
    }

    public static void setEnable(Context context, boolean value) {
        if (context != null) {
            PrefsStore.getInstance(context).putBoolean(KEY_ENABLE, value);
        }
    }

    public static void show(final Context context, final String msg) {
        if (!getEnable(context)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void write(Context context, String msg) {
        Logger.trace(TAG, msg);
        show(context, msg);
    }
}
