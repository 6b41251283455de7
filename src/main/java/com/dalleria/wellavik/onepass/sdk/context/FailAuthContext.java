/*
 * Collects the transaction, job, device MAC, package, authenticator id and result of a failed
 * local authentication, and serializes them with Gson for the report to the server.
 */
package com.dalleria.wellavik.onepass.sdk.context;

import com.google.gson.Gson;

/**
 * A local authentication failure reported to the server (reportLocalAuthFail).
 * The static decode is a hidden-string decoder: a pass-through.
 */
public class FailAuthContext {

    private static final Gson GSON = new Gson();

    private String trId;
    private String job;
    private String deviceMac;
    private String packageNm;
    private String aaid;
    /**
     * resultCode is a primitive int, so it is always written, as 0 when never set, while string
     * fields left null are omitted from the JSON.
     */
    private int resultCode;
    private String resultMsg;

    public void setTrId(String trId) {
        this.trId = trId;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void setPackageNm(String packageNm) {
        this.packageNm = packageNm;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public static String decode(String s) {
        return s;
    }

    /**
     * Gson uses the field names as the JSON keys, so renaming a field changes what the server
     * receives.
     */
    public String toJSON() {
        return GSON.toJson(this);
    }
}
