/*
 * Upload outcome: a code with JSON data, or a failure code alone.
 */
package com.dalvebex.reader.callback;

import org.json.JSONObject;

public interface DataUploadCallback {
    void onDataUploadComplete(int code, JSONObject data);

    void onDataUploadFail(int code);
}
