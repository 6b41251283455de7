package com.dalleria.wellavik.onepass.sdk.context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * A certificate-revoke command (the certificates of the job go with the job).
 */
public class RevokeCertContext {

    private static final Gson GSON = new Gson();

    public JsonObject getObject() {
        return GSON.toJsonTree(this).getAsJsonObject();
    }
}
