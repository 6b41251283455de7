/*
 * Sends a JSON body by HTTP POST, with the operation in an "op" header, and hands the reply to a
 * callback. Both response overloads lead into post. post runs exchange on a new thread for each
 * request and posts the result to the main looper, so callbacks always run on the main thread.
 * exchange reads its timeouts from RaonHttpManager at call time. It never throws; a failure
 * becomes a container with status -1.
 */
package com.dalleria.common.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalleria.common.OPHandler;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.wellavik.onepass.sdk.RaonHTTP_ResponseContainer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The SDK's HTTP exchange with the OnePass/FIDO server: a JSON POST on a worker thread whose reply
 * comes back on the main thread. The operation goes in the "op" header: a command name for the
 * device and business paths, or 1 (UAF request) / 2 (UAF response, result report).
 */
public class RaonHttpRequest {

    private static final String TAG = "RaonHttpRequest";

    public static void response(Context context, String url, String op, String json, OPHandler handler) {
        // Uses the handler's onReceive as the callback; the op string goes into the header as it
        // is.
        post(context, url, op, json, handler::onReceive);
    }

    public static void response(Context context, String url, int op, String json, IRaonHTTPCallback callback) {
        // The numeric op is sent as its decimal text, so 2 becomes the header value "2".
        post(context, url, String.valueOf(op), json, callback);
    }

    private static void post(final Context context, final String url, final String op, final String json,
                             final IRaonHTTPCallback callback) {
        // Created on the caller's thread but bound to the main looper, so the reply reaches the
        // main thread whichever thread called.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final RaonHTTP_ResponseContainer container = exchange(url, op, json);
            main.post(() -> callback.onReceive(context, container));
        }).start();
    }

    private static RaonHTTP_ResponseContainer exchange(String url, String op, String json) {
        HttpURLConnection conn = null;
        try {
            OnePassLogger.i(TAG, "exchange", url + " op=" + op);
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The settings are in seconds and HttpURLConnection takes milliseconds, so the default
            // 20 becomes 20000.
            conn.setConnectTimeout(RaonHttpManager.getConnectionTimeoutSec() * 1000);
            conn.setReadTimeout(RaonHttpManager.getReadTimeoutSec() * 1000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("op", op);
            try (OutputStream out = conn.getOutputStream()) {
                // A null json sends an empty body instead of failing.
                out.write((json == null ? "" : json).getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            // Status 400 and above reads the error stream, which can be null, hence the check
            // below. Such replies still return their status and body, not status -1.
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream is = in) {
                    byte[] buf = new byte[4096];
                    for (int n; (n = is.read(buf)) > 0; ) body.write(buf, 0, n);
                }
            }
            // The body is decoded as UTF-8 whatever charset the server names.
            return new RaonHTTP_ResponseContainer(status, body.toString("UTF-8"), conn.getResponseMessage(), null);
        } catch (Exception e) {
            OnePassLogger.e(TAG, "exchange", String.valueOf(e.getMessage()));
            // Any failure, including a timeout, gives status -1, a null body and the exception.
            // Callers tell transport errors from HTTP errors by the -1.
            return new RaonHTTP_ResponseContainer(-1, null, e.getMessage(), e);
        } finally {
            // Runs on success and on failure, so the connection is released before the container
            // is returned.
            if (conn != null) conn.disconnect();
        }
    }
}
