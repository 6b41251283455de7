package com.dalleria.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalleria.wellavik.onepass.sdk.RaonHTTP_ResponseContainer;

/**
 * SDK handler on the main thread. It takes messages (handleMessage) and the replies of
 * RaonHttpRequest (onReceive).
 */
public class OPHandler extends Handler {

    public OPHandler() {
        super(Looper.getMainLooper());
    }

    public void onReceive(Context context, RaonHTTP_ResponseContainer container) {
    }
}
