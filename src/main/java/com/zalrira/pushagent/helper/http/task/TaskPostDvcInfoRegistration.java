package com.zalrira.pushagent.helper.http.task;

import android.content.Context;

/**
 * Registers the device's push id and app data with the push server: POST of the form as a JSON
 * body. json=true labels the body application/json. The context is not needed to send.
 */
public class TaskPostDvcInfoRegistration extends TaskPHHttp {
    public TaskPostDvcInfoRegistration(boolean json, String url, Context context) {
        super("POST", url);
        if (json) {
            setHeader("Content-Type", "application/json; charset=UTF-8");
        }
    }
}
