package app.connection;

import android.content.Context;

/** The message poll started by a wake-up (ServiceWorker.requestWakeup); same exchange as PushClient. */
public class WakeupPushClient extends PushClient {
    public WakeupPushClient(Context context) {
        super(context);
    }
}
