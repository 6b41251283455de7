package app.connection;

import android.content.Context;

/** The message poll started by a wake-up (ServiceWorker.requestWakeup2); same exchange as PushClient. */
public class PushClientV2 extends PushClient {
    public PushClientV2(Context context) {
        super(context);
    }
}
