package com.dalleria.wellavik.onepass.sdk.context;

import android.content.Context;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * A simple-authentication request of the device: its transaction, device and app.
 */
public class SimpleAuthContext {

    private static final Gson GSON = new Gson();

    private String trId;
    private String deviceMac;
    private String isSpass;
    private String osKind;
    private String sdkVersion;
    private String packageNm;

    public void setTrId(String trId) {
        this.trId = trId;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void setIsSpass(String isSpass) {
        this.isSpass = isSpass;
    }

    public void setOsKind(String osKind) {
        this.osKind = osKind;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setPackageNm(String packageNm) {
        this.packageNm = packageNm;
    }

    public SimpleAuthContext(Context context) {
        this.packageNm = context.getPackageName();
    }

    public String toJSON() {
        return GSON.toJson(this);
    }

    public JsonObject getObject() {
        return GSON.toJsonTree(this).getAsJsonObject();
    }
}
