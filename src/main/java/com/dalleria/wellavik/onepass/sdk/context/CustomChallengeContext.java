package com.dalleria.wellavik.onepass.sdk.context;

import com.google.gson.Gson;

/**
 * The custom challenge of a UAF response: the server's challenge and the commands of the appended jobs.
 */
public class CustomChallengeContext {

    private static final Gson GSON = new Gson();

    private String serverChallenge;
    private String customData;

    public void setServerChallenge(String serverChallenge) {
        this.serverChallenge = serverChallenge;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public String getCustomData() {
        return customData;
    }

    public static CustomChallengeContext fromJSON(String json) {
        return GSON.fromJson(json, CustomChallengeContext.class);
    }

    public String toJSON() {
        return GSON.toJson(this);
    }
}
