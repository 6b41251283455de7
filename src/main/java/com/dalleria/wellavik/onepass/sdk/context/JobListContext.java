/*
 * Describes the device that asks for its transaction's job list: transaction id, device MAC, the
 * isSpass flag, OS kind, SDK version and package name, sent as JSON.
 */
package com.dalleria.wellavik.onepass.sdk.context;

import com.google.gson.Gson;

/**
 * The device's request for the job list of its transaction (bizReqCheck).
 */
public class JobListContext {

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

    /**
     * isSpass is a String, so it is written as quoted text exactly as set, not as a JSON boolean.
     */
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

    /**
     * Unset fields are omitted rather than written as null.
     */
    public String toJSON() {
        return GSON.toJson(this);
    }
}
