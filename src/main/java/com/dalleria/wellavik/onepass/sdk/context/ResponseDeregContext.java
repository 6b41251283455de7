package com.dalleria.wellavik.onepass.sdk.context;

import com.google.gson.Gson;

/**
 * The device's deregistration result for the server.
 */
public class ResponseDeregContext {

    private static final Gson GSON = new Gson();

    private String trId;
    private String resultCode;
    private AdditionalSPassResponseContext spass;

    public void setTrId(String trId) {
        this.trId = trId;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setSpass(AdditionalSPassResponseContext spass) {
        this.spass = spass;
    }

    public String toJSON() {
        return GSON.toJson(this);
    }
}
