/*
 * Builds the device's deregistration result for the server: transaction id, result code and, when
 * set, the platform authenticator's tokens nested under spass.
 */
package com.dalleria.wellavik.onepass.sdk.context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
        JsonObject json = GSON.toJsonTree(this).getAsJsonObject();
        // Gson's tree already holds spass but without its static appId and appCertHash; add
        // replaces that member with the parse of spass.toJSON(), which puts those two in.
        if (spass != null) json.add("spass", JsonParser.parseString(spass.toJSON()));
        return GSON.toJson(json);
    }
}
