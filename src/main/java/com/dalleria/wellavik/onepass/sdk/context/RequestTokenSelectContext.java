package com.dalleria.wellavik.onepass.sdk.context;

import com.google.gson.Gson;

/**
 * A token-select request of the token path.
 */
public class RequestTokenSelectContext {

    private static final Gson GSON = new Gson();

    private String svcTrId;
    private String siteId;
    private String svcId;
    private String loginId;
    private String verifyType;
    private String deviceMac;
    private String osKind;
    private String sdkVersion;
    private String packageNms;

    public void setSvcTrId(String svcTrId) {
        this.svcTrId = svcTrId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setSvcId(String svcId) {
        this.svcId = svcId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void setOsKind(String osKind) {
        this.osKind = osKind;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setPackageNms(String packageNms) {
        this.packageNms = packageNms;
    }

    public String toJSON() {
        return GSON.toJson(this);
    }
}
