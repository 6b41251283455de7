/*
 * Reads a token's lock status and lock time from server JSON and hands them out in an Android
 * Bundle or as a Gson tree.
 */
package com.dalleria.wellavik.onepass.sdk.context;

import android.os.Bundle;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * The lock status of a token: locked or not and since when.
 */
public class LockStatusContext {

    private static final Gson GSON = new Gson();

    private String lockStatus;
    private String lockDt;

    public static LockStatusContext fromJSON(String json) {
        return GSON.fromJson(json, LockStatusContext.class);
    }

    /**
     * With a null bundle a new one is made; otherwise both keys are written into the caller's
     * bundle, overwriting earlier values under those keys, and that same bundle is returned.
     */
    public Bundle toBundle(Bundle bundle) {
        if (bundle == null) bundle = new Bundle();
        bundle.putString("lockStatus", lockStatus);
        bundle.putString("lockDt", lockDt);
        return bundle;
    }

    public JsonObject toJsonObject() {
        return GSON.toJsonTree(this).getAsJsonObject();
    }
}
