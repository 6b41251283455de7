package com.dalleria.wellavik.onepass.sdk.context;

import android.content.Context;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * A simple-authentication request of the device: its transaction, device and app (the fields of
 * the job-list request), for this app's package.
 */
public class SimpleAuthContext extends JobListContext {

    public SimpleAuthContext(Context context) {
        setPackageNm(context.getPackageName());
    }

    public JsonObject getObject() {
        return new Gson().toJsonTree(this).getAsJsonObject();
    }
}
