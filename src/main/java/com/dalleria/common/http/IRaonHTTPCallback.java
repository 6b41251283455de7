package com.dalleria.common.http;

import android.content.Context;

import com.dalleria.wellavik.onepass.sdk.RaonHTTP_ResponseContainer;

/**
 * Receives the reply of a RaonHttpRequest on the main thread.
 */
public interface IRaonHTTPCallback {
    void onReceive(Context context, RaonHTTP_ResponseContainer container);
}
