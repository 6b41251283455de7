package com.dalleria.wellavik.onepass.sdk.context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * A bio-token save command.
 */
public class BioTokenSaveContext {

    private static final Gson GSON = new Gson();

    private String tokenSN;
    private String packageNm;
    private String secureChannelVersion;
    private String secureToken;
    private String devicePuk;

    public void setTokenSN(String tokenSN) {
        this.tokenSN = tokenSN;
    }

    public void setPackageNm(String packageNm) {
        this.packageNm = packageNm;
    }

    public void setSecureChannelVersion(String secureChannelVersion) {
        this.secureChannelVersion = secureChannelVersion;
    }

    public void setSecureToken(String secureToken) {
        this.secureToken = secureToken;
    }

    public void setDevicePuk(String devicePuk) {
        this.devicePuk = devicePuk;
    }

    public JsonObject getObject() {
        return GSON.toJsonTree(this).getAsJsonObject();
    }
}
