/*
 * Holds a token-status request, with site, service, login, device id, OS kind, SDK version and
 * token serial number, and serializes it with Gson.
 */
package com.dalleria.wellavik.onepass.sdk.context;

import com.google.gson.Gson;

/**
 * A token-status request of the token path.
 */
public class RequestTokenStatusContext {

    private static final Gson GSON = new Gson();

    private String siteId;
    private String svcId;
    private String loginId;
    /**
     * This request names the device by deviceId where the save and delete requests use deviceMac,
     * so its JSON key differs from theirs.
     */
    private String deviceId;
    private String osKind;
    private String sdkVersion;
    private String tokenSN;

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setSvcId(String svcId) {
        this.svcId = svcId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setOsKind(String osKind) {
        this.osKind = osKind;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setTokenSN(String tokenSN) {
        this.tokenSN = tokenSN;
    }

    /**
     * Fields left null are omitted from the JSON.
     */
    public String toJSON() {
        return GSON.toJson(this);
    }
}
