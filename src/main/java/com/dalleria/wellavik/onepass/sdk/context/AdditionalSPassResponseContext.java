/*
 * Serializes one instance's token array together with an app id and certificate hash kept in
 * static fields, so every instance's JSON carries the last values set anywhere in the process.
 */
package com.dalleria.wellavik.onepass.sdk.context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * The platform authenticator's tokens sent with a UAF response; the app id and certificate hash it is registered under.
 */
public class AdditionalSPassResponseContext {

    private static final Gson GSON = new Gson();

    private static String appId;
    private static String appCertHash;
    private String[] authToken;

    public static void setAppId(String appId) {
        AdditionalSPassResponseContext.appId = appId;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppCertHash(String appCertHash) {
        AdditionalSPassResponseContext.appCertHash = appCertHash;
    }

    public void setAuthToken(String[] authToken) {
        this.authToken = authToken;
    }

    public String toJSON() {
        // Gson skips static fields, so this tree holds only authToken, and appId and appCertHash
        // must be added by hand; with Gson's default settings a null value, including an unset
        // one, is left out of the output.
        JsonObject json = GSON.toJsonTree(this).getAsJsonObject();
        json.addProperty("appId", appId);
        json.addProperty("appCertHash", appCertHash);
        return GSON.toJson(json);
    }
}
