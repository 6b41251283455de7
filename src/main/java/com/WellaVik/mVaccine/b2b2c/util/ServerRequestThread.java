/*
 * Sends one JSON body by HTTP POST and parses the whole reply as a single JSON object, which a
 * caller reads through getResult once run has ended. Any failure, from opening the connection to
 * parsing the reply, leaves the result null, so null is the only failure signal.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.pm.PackageManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

// POSTs a JSON request to the module's server and keeps the JSON reply (null when the request failed).
public final class ServerRequestThread extends Thread {
    private final String url;
    private final String json;
    private JSONObject result;

    public ServerRequestThread(String url, String json) {
        this.url = url;
        this.json = json;
    }

    // The package check's form: the package is already in the JSON request.
    public ServerRequestThread(String url, String json, String packageName, PackageManager pm) {
        this(url, json);
    }

    @Override
    public void run() {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            // Both timeouts are 10 000 ms, so a stalled server ends the request with an exception
            // and a null result instead of leaving the thread blocked with no limit.
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // getInputStream throws for an HTTP error status, so a 4xx or 5xx reply also ends with
            // a null result rather than a parsed error body.
            try (InputStream in = c.getInputStream()) {
                byte[] b = new byte[4096];
                // The loop stops at end of stream, when read returns -1; it returns 0 only for an
                // empty buffer, which this 4096-byte buffer never is.
                for (int n; (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
            }
            // An empty reply, or one that is not a JSON object, makes this constructor throw,
            // which also yields null.
            result = new JSONObject(buf.toString("UTF-8"));
        } catch (Exception e) {
            result = null;
        } finally {
            if (c != null) {
                // The finally block runs on success and failure alike, so the connection is
                // released on every path.
                c.disconnect();
            }
        }
    }

    public JSONObject getResult() {
        return result;
    }
}
