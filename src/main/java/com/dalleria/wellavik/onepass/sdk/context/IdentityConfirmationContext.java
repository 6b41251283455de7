/*
 * Carries the device MAC, login id and uid of an identity-confirmation command, and gives them as
 * a Gson JsonObject for adding to a command list.
 */
package com.dalleria.wellavik.onepass.sdk.context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * An identity-confirmation command.
 */
public class IdentityConfirmationContext {

    private static final Gson GSON = new Gson();

    private String deviceMac;
    private String loginId;
    private String uid;

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Fields left null are absent from the returned object.
     */
    public JsonObject getObject() {
        return GSON.toJsonTree(this).getAsJsonObject();
    }
}
